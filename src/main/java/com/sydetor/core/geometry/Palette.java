package com.sydetor.core.geometry;

import java.util.ArrayList;
import java.util.List;

/**
 * A weighted set of block ids that answers, for any block, which one to place.
 *
 * <h3>Deterministic by construction</h3>
 * Every pick is {@code f(seed, position)}, so the same position always gets the
 * same answer regardless of the order blocks are placed in.
 */
public final class Palette<T> {

    /**
     * Both limits are checked in the factories: entries in checkEntries, scale in random.
     */
    public static final int MAX_ENTRIES = 32;
    public static final int MAX_SCALE = 16;

    private enum Mode { SINGLE, RANDOM, GRADIENT }

    /** A block and how much of the surface it should be. */
    public record Entry<T>(T value, double weight) {
    }

    private final Mode mode;
    private final List<T> values;
    /**
     * One entry per value; the last slot is pinned to 1.0 so every u in [0,1) maps to an entry.
     */
    private final double[] upTo;     // cumulative weights, normalised to end at 1.0
    private final int scale;
    private final long seed;
    private final int minY;
    private final int maxY;
    private final double blend;

    private Palette(Mode mode, List<T> values, double[] upTo, int scale, long seed,
                    int minY, int maxY, double blend) {
        this.mode = mode;
        this.values = values;
        this.upTo = upTo;
        this.scale = scale;
        this.seed = seed;
        this.minY = minY;
        this.maxY = maxY;
        this.blend = blend;
    }

    /** {@code pick} is constant for every absolute position. */
    public static <T> Palette<T> single(T value) {
        // The seed and gradient fields are unused in SINGLE mode.
        return new Palette<>(Mode.SINGLE, List.of(value), new double[]{1.0}, 1, 0L, 0, 0, 0.0);
    }

    /**
     * A deterministic scatter. {@code scale} is the speck size in blocks: at 4,
     * one logical cell spans a 4x4x4 cube of blocks.
     */
    public static <T> Palette<T> random(List<Entry<T>> entries, int scale, long seed) {
        if (scale < 1 || scale > MAX_SCALE) {
            throw new IllegalArgumentException("A palette scale must be between 1 and "
                    + MAX_SCALE + ", got " + scale + ".");
        }
        return new Palette<>(Mode.RANDOM, valuesOf(entries), cumulative(entries), scale, seed, 0, 0, 0.0);
    }

    /**
     * A vertical grading: first entry at the bottom, last at the top.
     * {@code blend} is how much the band edges dissolve into scatter; 0 gives
     * clean bands.
     */
    public static <T> Palette<T> gradient(List<Entry<T>> entries, int minY, int maxY,
                                          double blend, long seed) {
        if (maxY < minY) {
            throw new IllegalArgumentException("A gradient needs maxY >= minY, got "
                    + minY + ".." + maxY + ".");
        }
        if (blend < 0.0 || blend > 1.0) {
            throw new IllegalArgumentException("A gradient blend must be between 0 and 1, got " + blend + ".");
        }
        return new Palette<>(Mode.GRADIENT, valuesOf(entries), cumulative(entries), 1, seed, minY, maxY, blend);
    }

    /** True when {@link #pick} cannot vary, so callers can skip resolving per block. */
    public boolean isSingle() {
        return mode == Mode.SINGLE;
    }

    /** The values in entry order. */
    public List<T> values() {
        return values;
    }

    /** The value to place at an absolute position. */
    public T pick(int x, int y, int z) {
        return switch (mode) {
            case SINGLE -> values.get(0);
            case RANDOM -> {
                // Per speck, not per block: each speck is scale blocks wide.
                int sx = Math.floorDiv(x, scale);
                int sy = Math.floorDiv(y, scale);
                int sz = Math.floorDiv(z, scale);
                yield values.get(index(hash01(sx, sy, sz)));
            }
            case GRADIENT -> {
                // Each level is sampled at its middle: with minY 0 and maxY 3, y = 0 gives 0.125
                // and y = 3 gives 0.875. A y outside the range is clamped by the line below.
                double start = ((double) y - minY + 0.5) / ((double) maxY - minY + 1.0);
                // Per block: the jitter lets two materials interleave at a band edge.
                double fraction = hash01(x, y, z);
                // At blend 1 the jitter spans [-0.5, 0.5), wide enough for a band to reach well
                // into its neighbours.
                double jitter = (fraction - 0.5) * blend;
                // The upper clamp stays below 1.0 so the top level picks the last entry and not
                // past it.
                yield values.get(index(Math.max(0.0, Math.min(start + jitter, 0.999999999999))));
            }
        };
    }

    private int index(double u) {
        // Linear scan; MAX_ENTRIES keeps this short. The last entry needs no test because its
        // bound is 1.0.
        for (int i = 0; i < upTo.length - 1; i++) {
            if (u < upTo[i]) {
                return i;
            }
        }
        return upTo.length - 1;
    }

    /** A position hash in {@code [0,1)}. The seed is mixed in, so different seeds give different patterns. */
    private double hash01(long a, long b, long c) {
        // Uses the same mixing constants as Hashing.hash but starts differently, so the two give
        // different values for the same inputs.
        long h = seed * 0x9E3779B97F4A7C15L;
        h = mix(h ^ (a * 0xC2B2AE3D27D4EB4FL));
        h = mix(h ^ (b * 0x165667B19E3779F9L));
        h = mix(h ^ (c * 0xD6E8FEB86659FD93L));
        return (h >>> 11) * 0x1.0p-53;
    }

    /** The splitmix64 finaliser: thorough enough that neighbouring specks share nothing. */
    private static long mix(long z) {
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    private static <T> List<T> valuesOf(List<Entry<T>> entries) {
        checkEntries(entries);
        List<T> out = new ArrayList<>(entries.size());
        for (Entry<T> e : entries) {
            out.add(e.value());
        }
        return List.copyOf(out);
    }

    private static <T> double[] cumulative(List<Entry<T>> entries) {
        double total = 0.0;
        for (Entry<T> e : entries) {
            total += e.weight();
        }
        double[] out = new double[entries.size()];
        double run = 0.0;
        for (int i = 0; i < out.length; i++) {
            run += entries.get(i).weight();
            // The weights were checked positive in valuesOf, which runs first in the factories, so
            // total is never zero.
            out[i] = run / total;
        }
        out[out.length - 1] = 1.0; // immune to the float dust the division leaves behind
        return out;
    }

    private static <T> void checkEntries(List<Entry<T>> entries) {
        if (entries.isEmpty()) {
            throw new IllegalArgumentException("A palette needs at least one block.");
        }
        if (entries.size() > MAX_ENTRIES) {
            throw new IllegalArgumentException("A palette can have at most " + MAX_ENTRIES
                    + " blocks, got " + entries.size() + ".");
        }
        for (Entry<T> e : entries) {
            double w = e.weight();
            // Written as !(w > 0.0) so that NaN is rejected along with zero and negatives.
            if (!(w > 0.0) || Double.isInfinite(w)) {
                throw new IllegalArgumentException("Palette weights must be positive numbers, got " + w + ".");
            }
        }
    }
}
