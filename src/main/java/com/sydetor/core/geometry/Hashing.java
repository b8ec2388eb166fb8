package com.sydetor.core.geometry;

/**
 * Shared hashing helpers: a mixer, a position hash, and a seeded stream.
 */
final class Hashing {

    private Hashing() {
    }

    /** The splitmix64 finaliser: thorough enough that neighbouring inputs share nothing. */
    static long mix(long z) {
        // Each step folds the high bits into the low ones before multiplying, so a one-bit change
        // in the input spreads across the whole result.
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    /** A position hash for deciding things PER BLOCK, independent of draw order. */
    static long hash(long seed, long a, long b, long c) {
        // The seed is mixed on its own first, so seed 0 with coordinates 0 still starts from a
        // non-zero state.
        long h = mix(seed * 0x9E3779B97F4A7C15L + 7146057691288625177L);
        h = mix(h ^ (a * 0xC2B2AE3D27D4EB4FL));
        h = mix(h ^ (b * 0x165667B19E3779F9L));
        h = mix(h ^ (c * 0xD6E8FEB86659FD93L));
        return h;
    }

    /** A {@code [0,1)} double for a position, from {@link #hash}. */
    static double unit(long seed, long a, long b, long c) {
        // The top 53 bits fill a double's mantissa exactly, so the result is below 1.0.
        return (hash(seed, a, b, c) >>> 11) * 0x1.0p-53;
    }

    /**
     * A seeded stream for shapes that need several successive draws. Unlike
     * {@link #hash}, its results depend on draw order.
     */
    static final class Stream {

        private long state;

        Stream(long seed) {
            // Two streams built with the same seed give the same sequence.
            this.state = mix(seed ^ 0x5DEECE66DL);
        }

        long nextLong() {
            state += 0x9E3779B97F4A7C15L;
            return mix(state);
        }

        double nextDouble() {
            return (nextLong() >>> 11) * 0x1.0p-53;
        }

        /** Uniform in {@code [lo, hi)}. */
        double range(double lo, double hi) {
            return lo + (hi - lo) * nextDouble();
        }

        /** Uniform integer in {@code [lo, hi]}. */
        int between(int lo, int hi) {
            long draw = nextLong();
            // The span is computed in long, so lo = Integer.MIN_VALUE and hi = Integer.MAX_VALUE
            // do not overflow; floorMod keeps the draw non-negative. An empty or reversed range
            // returns lo.
            return hi <= lo ? lo : lo + (int) Math.floorMod(draw, (long) hi - lo + 1);
        }

        boolean chance(double probability) {
            return nextDouble() < probability;
        }
    }
}
