package com.sydetor.core.geometry;

import java.util.Arrays;

/**
 * Sums up a grid of ground heights (one row per z, one column per x) and finds the flattest dry
 * site on it. A cell holding {@link Integer#MIN_VALUE} has no reading.
 */
public final class Terrain {

    /** The lowest, highest and mean ground height, and max - min. */
    public record Stats(int min, int max, double mean, int range) {
    }

    /** A site's top-left grid cell, the median ground height over it and the largest |height - median|. */
    public record Site(int row, int col, int medianHeight, int maxDeviation) {
    }

    private static final int NONE = Integer.MIN_VALUE;

    private Terrain() {
    }

    /** Stats over the cells with a reading; null when no cell has one. */
    public static Stats stats(int[][] heights) {
        // Start at the opposite extremes so the first reading sets both.
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        // A long sum keeps many large heights from overflowing an int.
        long sum = 0;
        int n = 0;
        for (int[] row : heights) {
            for (int h : row) {
                if (h != NONE) {
                    min = Math.min(min, h);
                    max = Math.max(max, h);
                    sum += h;
                    n++;
                }
            }
        }
        // Example: 60, 62 and 64 give mean 62.0 and range 4.
        return n == 0 ? null : new Stats(min, max, (double) sum / n, max - min);
    }

    /**
     * The window of {@code rows} x {@code cols} cells with every reading present and no water
     * whose heights stray least from their median; the first such window, north-west first, on a
     * tie. Null when none fits.
     */
    public static Site flattestSite(int[][] heights, boolean[][] water, int rows, int cols) {
        Site best = null;
        // One buffer serves every window; a window that reaches the sort has filled all rows x
        // cols slots.
        int[] window = new int[rows * cols];
        for (int r = 0; r + rows <= heights.length; r++) {
            // Columns are bounded by the length of the window's first row.
            int width = heights[r].length;
            for (int c = 0; c + cols <= width; c++) {
                Site site = site(heights, water, r, c, rows, cols, window);
                // Strict less-than keeps the earlier window on a tie: rows scan first, then
                // columns, so north-west wins.
                if (site != null && (best == null || site.maxDeviation() < best.maxDeviation())) {
                    best = site;
                }
            }
        }
        return best;
    }

    private static Site site(int[][] heights, boolean[][] water, int r0, int c0, int rows, int cols, int[] window) {
        int n = 0;
        for (int r = r0; r < r0 + rows; r++) {
            for (int c = c0; c < c0 + cols; c++) {
                // A single missing reading or water cell rules out the whole window.
                if (heights[r][c] == NONE || water[r][c]) {
                    return null;
                }
                window[n++] = heights[r][c];
            }
        }
        Arrays.sort(window);
        // The lower middle value when the count is even.
        int median = window[(n - 1) / 2];
        // Example: 4, 5, 5, 8 gives median 5 and deviation max(1, 3) = 3.
        int deviation = Math.max(median - window[0], window[n - 1] - median);
        return new Site(r0, c0, median, deviation);
    }
}
