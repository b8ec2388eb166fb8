/*
 * Computes an anti-aliased alpha mask of three round-capped strokes: a vertical shaft and two
 * diagonals that start at the shaft's top end and run to lower left and lower right. Each pixel
 * row is sampled on five horizontal lines. For each line, circleSegmentRange gives the x-interval
 * covered by each stroke. compute merges those intervals into disjoint spans, and addSpan adds
 * each span's fractional overlap to the row's pixels. Per-pixel sums are then divided by the
 * sample count and clamped to 1.
 */
package com.sydetor.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Couverture anticrénelée d'un tracé de trois segments à bouts ronds, avec 5 sous-lignes échantillonnées par
 * ligne de pixels.
 */
public final class ArcCoverage {

    private static final int SAMPLES_PER_PIXEL = 5;

    private ArcCoverage() {
    }

    /**
     * Calcule la couverture fractionnaire du tracé dans une grille {@code size x size}.
     */
    public static float[][] compute(int size) {
        double cx = size / 2.0D;
        // The stroke is one eighth of the size but at least 1.5 pixels. For size 16: stroke 2.0
        // and halfStroke 1.0, so top = 2.24 + 1 = 3.24 and bottom = 13.76 - 1 = 12.76, which keeps
        // the round caps inside the 14%–86% band.
        double stroke = Math.max(1.5D, size * 0.125D);
        double halfStroke = stroke / 2.0D;
        double top = size * 0.14D + halfStroke;
        double bottom = size * 0.86D - halfStroke;
        double dx = size * 0.30D;
        double dy = size * 0.30D;
        // All three segments share the point (cx, top), so their caps overlap there. The merge
        // step in compute keeps that overlap from being counted twice.
        double[][] segments = {
            {cx, top, cx, bottom},
            {cx, top, cx - dx, top + dy},
            {cx, top, cx + dx, top + dy}
        };

        float[][] alpha = new float[size][size];
        for (int y = 0; y < size; y++) {
            for (int subY = 0; subY < SAMPLES_PER_PIXEL; subY++) {
                // Each sample line sits at the centre of its sub-row: y = 2, subY = 0 gives py =
                // 2.1.
                double py = y + (subY + 0.5D) / SAMPLES_PER_PIXEL;
                List<double[]> spans = new ArrayList<>();
                for (double[] seg : segments) {
                    double[] span = circleSegmentRange(seg[0], seg[1], seg[2], seg[3], halfStroke, py);
                    if (span != null) {
                        spans.add(span);
                    }
                }
                // Sorting by start lets the overlapping spans be merged in one forward sweep.
                spans.sort((a, b) -> Double.compare(a[0], b[0]));

                // end < start means no span is open, so the initial pair (0, -1) makes the first
                // span open a new one.
                double start = 0.0D;
                double end = -1.0D;
                for (double[] span : spans) {
                    if (end < start) {
                        start = span[0];
                        end = span[1];
                    } else if (span[0] <= end) {
                        end = Math.max(end, span[1]);
                    } else {
                        addSpan(alpha[y], start, end);
                        start = span[0];
                        end = span[1];
                    }
                }
                // Flushes the last open span, which the loop never writes out.
                if (end >= start) {
                    addSpan(alpha[y], start, end);
                }
            }
            // Each sample line adds at most 1 per pixel, so a pixel's sum lies in 0..5. Dividing
            // gives the covered fraction, and min caps float rounding above 1.
            for (int x = 0; x < size; x++) {
                alpha[y][x] = Math.min(1.0F, alpha[y][x] / SAMPLES_PER_PIXEL);
            }
        }
        return alpha;
    }

    /**
     * Adds to each pixel the length of [start, end] that falls inside [x, x+1]. For start 2.3 and
     * end 4.5, pixels 2, 3 and 4 get 0.7, 1.0 and 0.5. The pixel bounds are clamped to the row, so
     * parts off the grid are ignored.
     */
    private static void addSpan(float[] row, double start, double end) {
        int firstPixel = Math.max(0, (int) Math.floor(start));
        int lastPixel = Math.min(row.length - 1, (int) Math.ceil(end) - 1);
        for (int x = firstPixel; x <= lastPixel; x++) {
            double overlap = Math.min(end, x + 1.0D) - Math.max(start, x);
            if (overlap > 0.0D) {
                row[x] += (float) overlap;
            }
        }
    }

    /**
     * Returns the x-interval where the line y = py meets a capsule: two cap discs plus the
     * rectangular body. A horizontal line crosses a convex capsule in one interval, so taking min
     * and max over the pieces is exact. Returns null when the line misses the capsule.
     */
    private static double[] circleSegmentRange(
            double x1, double y1, double x2, double y2, double radius, double py) {
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;

        double[][] caps = {{x1, y1}, {x2, y2}};
        for (double[] cap : caps) {
            double dy = Math.abs(py - cap[1]);
            if (dy <= radius) {
                // Half-chord of a disc by Pythagoras: radius 1 and dy 0.6 give half = 0.8.
                double half = Math.sqrt(radius * radius - dy * dy);
                min = Math.min(min, cap[0] - half);
                max = Math.max(max, cap[0] + half);
            }
        }

        double len = Math.hypot(x2 - x1, y2 - y1);
        double ux = (x2 - x1) / len;
        double uy = (y2 - y1) / len;
        // (-uy, ux) is the unit normal. The point's lateral offset is nx·(x − x1) + ux·(py − y1),
        // and its axial position is ux·(x − x1) + uy·(py − y1); those are the two calls below.
        double nx = -uy;

        // The body is where the lateral offset is within ±radius and the axial position is within
        // 0..len. Intersecting the two x-ranges gives the body's chord.
        double[] lateral = lineRange(nx, (py - y1) * ux, -radius, radius, x1);
        double[] axial = lineRange(ux, (py - y1) * uy, 0.0D, len, x1);
        if (lateral != null && axial != null) {
            double start = Math.max(lateral[0], axial[0]);
            double end = Math.min(lateral[1], axial[1]);
            if (end >= start) {
                min = Math.min(min, start);
                max = Math.max(max, end);
            }
        }

        return max >= min ? new double[] {min, max} : null;
    }

    /**
     * Solves coefficient * (x - x1) + constant between min and max for x. A near-zero
     * coefficient means the condition does not depend on x, so it holds for the whole line or for
     * none of it.
     */
    private static double[] lineRange(
            double coefficient, double constant, double min, double max, double x1) {
        // For the vertical shaft, ux = 0, so the axial test does not depend on x and holds for
        // every x whenever py lies between y1 and y1 + len. The lateral test then gives x in [x1 −
        // r, x1 + r].
        if (Math.abs(coefficient) < 1.0E-9D) {
            return constant >= min && constant <= max
                    ? new double[] {Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY}
                    : null;
        }
        // A negative coefficient swaps the two bounds, as with nx = −1 on the shaft, so the pair
        // is reordered.
        double a = x1 + (min - constant) / coefficient;
        double b = x1 + (max - constant) / coefficient;
        return new double[] {Math.min(a, b), Math.max(a, b)};
    }
}
