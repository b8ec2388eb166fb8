package com.sydetor.core.geometry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Generative geometry.
 *
 * <p>These produce position lists only; this class answers one question, "which cells does
 * this shape occupy". That keeps every shape testable against its geometry without a world.
 *
 * <p>Conventions: {@code c} is the centre.
 *
 * <p>Radii, heights and line lengths are capped.
 */
public final class Shapes {

    public static final int MAX_RADIUS = 64;
    public static final int MAX_HEIGHT = 256;
    public static final int MAX_LINE = 4096;

    private Shapes() {}

    private static void radius(int r) {
        if (r < 0 || r > MAX_RADIUS) throw new IllegalArgumentException("radius must be 0.." + MAX_RADIUS + ", got " + r);
    }

    private static void height(int h) {
        if (h < 1 || h > MAX_HEIGHT) throw new IllegalArgumentException("height must be 1.." + MAX_HEIGHT + ", got " + h);
    }

    private static boolean inSphere(int dx, int dy, int dz, int r) {
        // A half-block margin so cells whose centre lies on the radius are kept.
        double lim = r + 0.5;
        // Squares are taken in double, so squaring an offset cannot overflow int.
        return (double) dx * dx + (double) dy * dy + (double) dz * dz <= lim * lim;
    }

    /**
     * A ball of radius {@code r}.
     *
     * @param hollow only the shell
     * @return the filled cells
     */
    public static List<Vec3i> sphere(Vec3i c, int r, boolean hollow) {
        radius(r);
        List<Vec3i> out = new ArrayList<>();
        for (int dx = -r; dx <= r; dx++)
            for (int dy = -r; dy <= r; dy++)
                for (int dz = -r; dz <= r; dz++) {
                    if (!inSphere(dx, dy, dz, r)) continue;
                    if (hollow) {
                        // A cell is shell when any of its neighbours leaves the sphere.
                        boolean allIn = true;
                        // The test is against the 6 face neighbours only, so the shell stays
                        // closed with no diagonal gaps.
                        for (int[] o : N6) if (!inSphere(dx + o[0], dy + o[1], dz + o[2], r)) { allIn = false; break; }
                        if (allIn) continue;
                    }
                    out.add(c.plus(dx, dy, dz));
                }
        return out;
    }

    /** The upper half of a sphere of radius {@code r}, including the centre layer. */
    public static List<Vec3i> dome(Vec3i c, int r, boolean hollow) {
        radius(r);
        List<Vec3i> out = new ArrayList<>();
        // The sphere is built in full and then cut, so a hollow dome's shell at the cut layer is
        // judged against the whole sphere and the base stays open.
        for (Vec3i p : sphere(c, r, hollow)) if (p.y() >= c.y()) out.add(p);
        return out;
    }

    private static boolean inDisk(int dx, int dz, double r) {
        double lim = r + 0.5;
        return (double) dx * dx + (double) dz * dz <= lim * lim;
    }

    /**
     * A vertical cylinder standing on {@code base}, {@code h} blocks up.
     *
     * <p>When hollow, the side wall plus the bottom and top layers.
     */
    public static List<Vec3i> cylinder(Vec3i base, int r, int h, boolean hollow) {
        radius(r);
        height(h);
        List<Vec3i> out = new ArrayList<>();
        for (int y = 0; y < h; y++)
            for (int dx = -r; dx <= r; dx++)
                for (int dz = -r; dz <= r; dz++) {
                    if (!inDisk(dx, dz, r)) continue;
                    // Top and bottom layers are always kept whole; in between, a cell is dropped
                    // only when all four horizontal neighbours are inside the disk.
                    if (hollow && y > 0 && y < h - 1
                            && inDisk(dx + 1, dz, r) && inDisk(dx - 1, dz, r)
                            && inDisk(dx, dz + 1, r) && inDisk(dx, dz - 1, r)) continue;
                    out.add(base.plus(dx, y, dz));
                }
        return out;
    }

    /**
     * A cone standing on {@code base}, tapering toward a point {@code h} blocks up.
     *
     * <p>The radius shrinks linearly from {@code r} at the base. When hollow, the side wall
     * plus the bottom layer.
     */
    public static List<Vec3i> cone(Vec3i base, int r, int h, boolean hollow) {
        radius(r);
        height(h);
        List<Vec3i> out = new ArrayList<>();
        for (int y = 0; y < h; y++) {
            // Sampling against a fractional radius so the rim follows the taper.
            double ry = r * (1.0 - (double) y / h);
            // The loop bound rounds up so the half-block margin in inDisk is never clipped at the
            // edge.
            int span = (int) Math.ceil(ry + 0.5);
            for (int dx = -span; dx <= span; dx++)
                for (int dz = -span; dz <= span; dz++) {
                    if (!inDisk(dx, dz, ry)) continue;
                    if (hollow && y > 0
                            && inDisk(dx + 1, dz, ry) && inDisk(dx - 1, dz, ry)
                            && inDisk(dx, dz + 1, ry) && inDisk(dx, dz - 1, ry)) continue;
                    out.add(base.plus(dx, y, dz));
                }
        }
        return out;
    }

    /**
     * A pyramid standing on {@code base}. {@code half} is its half-width at the ground.
     */
    public static List<Vec3i> pyramid(Vec3i base, int half, int h, boolean hollow) {
        radius(half);
        height(h);
        List<Vec3i> out = new ArrayList<>();
        for (int y = 0; y < h; y++) {
            // Round rather than floor, so each course's half-width lands on the nearest integer.
            int hy = (int) Math.round(half * (1.0 - (double) y / h));
            for (int dx = -hy; dx <= hy; dx++)
                for (int dz = -hy; dz <= hy; dz++) {
                    boolean edge = Math.abs(dx) == hy || Math.abs(dz) == hy;
                    // The bottom course is always solid; above it, a hollow pyramid keeps only
                    // each course's perimeter.
                    if (hollow && y > 0 && !edge) continue;
                    out.add(base.plus(dx, y, dz));
                }
        }
        return out;
    }

    /**
     * A one block thick line between two cells, both ends included.
     */
    public static List<Vec3i> line(Vec3i a, Vec3i b) {
        // Differences are taken as long, so endpoints at opposite int extremes cannot overflow.
        long dx = (long) b.x() - a.x();
        long dy = (long) b.y() - a.y();
        long dz = (long) b.z() - a.z();
        long steps = Math.max(Math.abs(dx), Math.max(Math.abs(dy), Math.abs(dz)));
        if (steps > MAX_LINE) throw new IllegalArgumentException("line too long: " + steps + " blocks (max " + MAX_LINE + ")");
        List<Vec3i> out = new ArrayList<>();
        if (steps == 0) { out.add(a); return out; }
        Set<Vec3i> seen = new HashSet<>();
        for (long i = 0; i <= steps; i++) {
            // Each step's position is computed from the endpoints and rounded on its own.
            Vec3i p = new Vec3i(
                    (int) Math.round(a.x() + (double) dx * i / steps),
                    (int) Math.round(a.y() + (double) dy * i / steps),
                    (int) Math.round(a.z() + (double) dz * i / steps));
            // Rounding can land two steps on the same cell, so repeats are dropped while
            // first-seen order is kept.
            if (seen.add(p)) out.add(p);
        }
        return out;
    }

    /**
     * A flat ring of radius {@code r} in the plane of {@code c}.
     */
    public static List<Vec3i> ring(Vec3i c, int r) {
        radius(r);
        List<Vec3i> out = new ArrayList<>();
        // Keep the cells whose centre lies within half a block of the circle.
        for (int dx = -r - 1; dx <= r + 1; dx++)
            for (int dz = -r - 1; dz <= r + 1; dz++) {
                // The tolerance sits slightly above one half so cells exactly half a block off the
                // circle are not lost to floating-point error.
                if (Math.abs(Math.hypot(dx, dz) - r) <= 0.500000001) out.add(c.plus(dx, 0, dz));
            }
        // Never return an empty ring: fall back to the centre.
        if (out.isEmpty()) out.add(c);
        return out;
    }

    private static final int[][] N6 = {{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}};
}
