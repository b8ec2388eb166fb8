package com.sydetor.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The block palette a fill draws from. Three patterns:
 * <ul>
 *   <li>{@link #single} - one block everywhere;</li>
 *   <li>{@link #random} - weighted position-hash choice in cells of a few blocks, so the decoration reads as
 *       whole patches instead of single-block confetti;</li>
 *   <li>{@link #gradient} - the blocks follow each other in weight proportions along a vertical span, from the
 *       first at {@code minY} to the last at {@code maxY}, with noise at the boundaries.</li>
 * </ul>
 *
 * <p>{@link #blockAt(int, int, int)} is the whole contract: pure, a function of position and seed only, which
 * is what makes a pattern region reproducible - re-running it leaves the identical picture.</p>
 */
public final class BlockPalette<T> {

    /** The most blocks in one palette. */
    public static final int MAX_ENTRIES = 32;

    /** The largest random-palette {@code scale}. */
    public static final int MAX_SCALE = 16;

    /** A weighted block. */
    public record WeightedBlock<T>(T block, double weight) {
    }

    enum PaletteMode { SINGLE, RANDOM, GRADIENT }

    private final PaletteMode mode;
    private final List<T> blocks;
    private final double[] cumulativeWeights;
    private final int scale;
    private final long seed;
    private final int minY;
    private final int maxY;
    private final double blend;

    private BlockPalette(PaletteMode mode, List<T> blocks, double[] cumulativeWeights,
                         int scale, long seed, int minY, int maxY, double blend) {
        this.mode = mode;
        this.blocks = blocks;
        this.cumulativeWeights = cumulativeWeights;
        this.scale = scale;
        this.seed = seed;
        this.minY = minY;
        this.maxY = maxY;
        this.blend = blend;
    }

    /** The cheapest palette: the same block everywhere. */
    public static <T> BlockPalette<T> single(T block) {
        // A single palette never hashes, so its seed, scale and Y span are left as fixed
        // placeholders.
        return new BlockPalette<>(PaletteMode.SINGLE, List.of(block), new double[]{1.0}, 1, 0L, 0, 0, 0.0);
    }

    /**
     * Weighted position-hash selection in cubes of {@code scale} (1..{@link #MAX_SCALE}) blocks per edge.
     * Weights are relative - 60 and 40 is a 60/40 mix - and a palette holds 1..{@link #MAX_ENTRIES} blocks.
     */
    public static <T> BlockPalette<T> random(List<WeightedBlock<T>> palette, int scale, long seed) {
        if (scale < 1 || scale > MAX_SCALE) {
            throw new IllegalArgumentException("A palette scale must be between 1 and " + MAX_SCALE + ", got " + scale + ".");
        }
        return new BlockPalette<>(PaletteMode.RANDOM, blocksOf(palette), cumulativeWeights(palette),
                scale, seed, 0, 0, 0.0);
    }

    /**
     * A weighted gradient over {@code [minY, maxY]} (requires {@code maxY >= minY}): the blocks take their
     * weight shares of the span in order, and {@code blend} (0-1) perturbs each sampled position with noise,
     * so the transition is ragged instead of banded.
     */
    public static <T> BlockPalette<T> gradient(List<WeightedBlock<T>> palette, int minY, int maxY,
                                               double blend, long seed) {
        if (maxY < minY) {
            throw new IllegalArgumentException("A gradient needs maxY >= minY, got " + minY + ".." + maxY + ".");
        }
        // The negated range check also turns away a NaN blend.
        if (!(blend >= 0.0 && blend <= 1.0)) {
            throw new IllegalArgumentException("A gradient blend must be between 0 and 1, got " + blend + ".");
        }
        return new BlockPalette<>(PaletteMode.GRADIENT, blocksOf(palette), cumulativeWeights(palette),
                1, seed, minY, maxY, blend);
    }

    public boolean isSingle() {
        return mode == PaletteMode.SINGLE;
    }

    public List<T> getBlocks() {
        return blocks;
    }

    /** The block at a position - pure and deterministic for the seed. */
    public T blockAt(int x, int y, int z) {
        return switch (mode) {
            case SINGLE -> blocks.get(0);
            case RANDOM -> {
                // floorDiv groups negative coordinates the same way as positive ones; with scale
                // 4, x from -4 to -1 all land in cell -1 rather than sharing cell 0 with x from 0
                // to 3.
                long cellX = Math.floorDiv(x, scale);
                long cellY = Math.floorDiv(y, scale);
                long cellZ = Math.floorDiv(z, scale);
                yield blocks.get(indexFor(noise(cellX, cellY, cellZ)));
            }
            case GRADIENT -> {
                // Sampling at the middle of each row keeps the two end rows inside the span; with
                // minY 0 and maxY 3 the rows sit at 0.125, 0.375, 0.625 and 0.875. When minY
                // equals maxY the single row sits at 0.5.
                double position = ((double) y - minY + 0.5) / ((double) maxY - minY + 1.0);
                position += (noise(x, y, z) - 0.5) * blend;
                // The clamp stops just short of 1.0, so blend noise can never push the position
                // past the last cumulative weight; the top and bottom rows then take the first or
                // last block more often.
                position = Math.max(0.0, Math.min(position, 0.999999999999));
                yield blocks.get(indexFor(position));
            }
        };
    }

    private int indexFor(double value) {
        // The last entry is never compared, because cumulativeWeights always ends at exactly 1.0
        // and every value below 1.0 falls through to it. This also covers a rounding gap left in
        // the running sums.
        for (int index = 0; index < cumulativeWeights.length - 1; index++) {
            if (value < cumulativeWeights[index]) {
                return index;
            }
        }
        return cumulativeWeights.length - 1;
    }

    /** A hash of the coordinates and the seed, in [0, 1) - the integer-noise source for cells and blend. */
    private double noise(long x, long y, long z) {
        long hash = mix(seed * 0x9E3779B97F4A7C15L ^ x * 0xC2B2AE3D27D4EB4FL);
        hash = mix(hash ^ y * 1609587929392839161L);
        hash = mix(hash ^ z * -2960836687051489901L);
        // The top 53 bits of the hash, times 2^-53, give an evenly spread double in [0, 1) that
        // never reaches 1.0.
        return (hash >>> 11) * 0x1.0p-53;
    }

    private static long mix(long z) { // SplitMix64 finalizer
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    private static <T> List<T> blocksOf(List<WeightedBlock<T>> palette) {
        validate(palette);
        List<T> blocks = new ArrayList<>(palette.size());
        for (WeightedBlock<T> entry : palette) {
            blocks.add(entry.block());
        }
        return List.copyOf(blocks);
    }

    private static <T> double[] cumulativeWeights(List<WeightedBlock<T>> palette) {
        double total = 0.0;
        for (WeightedBlock<T> entry : palette) {
            total += entry.weight();
        }
        double[] cumulative = new double[palette.size()];
        double running = 0.0;
        for (int index = 0; index < cumulative.length; index++) {
            running += palette.get(index).weight();
            cumulative[index] = running / total;
        }
        // Forcing the last sum to 1.0 removes the rounding error from dividing by total, so a
        // noise value just under 1.0 still maps to the last block.
        cumulative[cumulative.length - 1] = 1.0;
        return cumulative;
    }

    private static <T> void validate(List<WeightedBlock<T>> palette) {
        if (palette.isEmpty()) {
            throw new IllegalArgumentException("A palette needs at least one block.");
        }
        if (palette.size() > MAX_ENTRIES) {
            throw new IllegalArgumentException(
                    "A palette can have at most " + MAX_ENTRIES + " blocks, got " + palette.size() + ".");
        }
        for (WeightedBlock<T> entry : palette) {
            double weight = entry.weight();
            // The negated test also rejects NaN, which would otherwise poison every cumulative
            // sum.
            if (!(weight > 0.0) || Double.isInfinite(weight)) {
                throw new IllegalArgumentException("Palette weights must be positive numbers, got " + weight + ".");
            }
        }
    }
}
