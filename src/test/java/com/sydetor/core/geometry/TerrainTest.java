package com.sydetor.core.geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class TerrainTest {

    /**
     * Marks a missing reading.
     */
    private static final int NO = Integer.MIN_VALUE;

    @Test
    void flattestSiteSkipsWaterAndMissingReadings() {
        int[][] heights = {
                {64, 64, 64, 70},
                {64, NO, 64, 66},
                {64, 64, 65, 65}};
        boolean[][] water = new boolean[3][4];
        water[0][0] = true;
        // The flat 2x2 corners hold water or a gap, so the 1-step slope at the bottom right wins.
        assertEquals(new Terrain.Site(1, 2, 65, 1), Terrain.flattestSite(heights, water, 2, 2));
        // Both 3x3 windows hold the gap, and the left one the water too, so there is no site.
        assertNull(Terrain.flattestSite(heights, water, 3, 3));
        // The 11 readings other than the gap sum to 714; 64 lowest, 70 highest, 6 between them.
        assertEquals(new Terrain.Stats(64, 70, 714 / 11.0, 6), Terrain.stats(heights));
        // With no readings at all there are no stats.
        assertNull(Terrain.stats(new int[][] {{NO, NO}}));
    }
}
