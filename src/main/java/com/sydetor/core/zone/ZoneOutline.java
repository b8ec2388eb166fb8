/*
 * Produces sample points for drawing a block zone's box outline. The box spans from min to max + 1
 * on each axis, so it encloses the max block. The 8 corners come first. If the budget allows more,
 * integer-spaced points are added along the 12 edges with a step chosen to fit the budget,
 * deduplicated by coordinates, and cut off at maxPoints.
 */
package com.sydetor.core.zone;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Puntos sobre las aristas de una zona, para dibujar su contorno. */
public final class ZoneOutline {

    private ZoneOutline() {
    }

    /** Primero las 8 esquinas; luego puntos a lo largo de las aristas, espaciados para no exceder `maxPoints`. */
    public static List<double[]> points(Zone zone, int maxPoints) {
        double[] xs = { zone.min().x(), zone.max().x() + 1 };
        double[] ys = { zone.min().y(), zone.max().y() + 1 };
        double[] zs = { zone.min().z(), zone.max().z() + 1 };
        List<double[]> corners = new ArrayList<>();
        for (double x : xs) {
            for (double y : ys) {
                for (double z : zs) {
                    corners.add(new double[] { x, y, z });
                }
            }
        }
        // With a budget under 8, only the first maxPoints corners are returned.
        List<double[]> out = new ArrayList<>(corners.subList(0, Math.min(maxPoints, corners.size())));
        if (maxPoints <= corners.size()) {
            return out;
        }
        // El paso se elige para que los puntos interiores de las 12 aristas quepan en el presupuesto.
        double interiorTotal = 0;
        for (int axis = 0; axis < 3; axis++) {
            double length = new double[] { xs[1] - xs[0], ys[1] - ys[0], zs[1] - zs[0] }[axis];
            // Each axis has 4 parallel edges, each with length - 1 interior points; a box 10
            // blocks wide in x contributes 4 × 9 = 36.
            interiorTotal += 4.0 * Math.max(0.0, length - 1.0);
        }
        int budget = maxPoints - corners.size();
        // Example: 360 interior points and maxPoints 100 give a budget of 92 and a step of
        // ceil(3.91) = 4.
        int step = interiorTotal <= budget ? 1 : (int) Math.ceil(interiorTotal / budget);
        Set<String> seen = new LinkedHashSet<>();
        List<double[]> edges = new ArrayList<>();
        for (int axis = 0; axis < 3; axis++) {
            double[] a = { xs[0], ys[0], zs[0] };
            double length = new double[] { xs[1] - xs[0], ys[1] - ys[0], zs[1] - zs[0] }[axis];
            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < 2; j++) {
                    double[] start = a.clone();
                    // o1 and o2 are the other two axes; i and j pick their min or max side, giving
                    // the 4 edges along this axis.
                    int o1 = (axis + 1) % 3;
                    int o2 = (axis + 2) % 3;
                    start[o1] = new double[][] { xs, ys, zs }[o1][i];
                    start[o2] = new double[][] { xs, ys, zs }[o2][j];
                    // Starting at step and stopping below length skips both endpoints, which are
                    // already in the list as corners.
                    for (double t = step; t < length; t += step) {
                        double[] p = start.clone();
                        p[axis] = start[axis] + t;
                        String key = p[0] + "," + p[1] + "," + p[2];
                        if (seen.add(key)) {
                            edges.add(p);
                        }
                    }
                }
            }
        }
        // Points are grouped by axis (x, then y, then z), so any overflow is cut from the later
        // axes.
        for (double[] p : edges) {
            if (out.size() >= maxPoints) {
                break;
            }
            out.add(p);
        }
        return out;
    }
}
