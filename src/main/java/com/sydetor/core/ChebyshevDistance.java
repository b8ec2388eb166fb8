package com.sydetor.core;

/**
 * The Chebyshev radius rule on the horizontal plane.
 *
 * <p>Pure functions - testable without the game runtime.</p>
 */
public final class ChebyshevDistance {

    /** The radius cap, in blocks. */
    public static final int MAX_RADIUS = 24;

    public static final int MAX_EXTENT = 900;

    private ChebyshevDistance() {
    }

    /** The Chebyshev (L-infinity) distance between {@code (ax, ay)} and {@code (bx, by)}. */
    public static int distance(int ax, int ay, int bx, int by) {
        // abs of a difference can overflow for coordinates more than about 2^31 apart; those
        // inputs fall outside this range of use.
        return Math.max(Math.abs(ax - bx), Math.abs(ay - by));
    }

    /** Whether two points lie within {@link #MAX_RADIUS} of each other, counting a boundary position. */
    public static boolean isWithinRadius(int ax, int az, int bx, int bz) {
        // The z coordinates go into the two y parameters of distance, because the check runs on
        // the horizontal plane.
        return distance(ax, az, bx, bz) <= MAX_RADIUS;
    }

    /** The fixed vertical span, in blocks. */
    public static int maxHeight() {
        return 384;
    }

}
