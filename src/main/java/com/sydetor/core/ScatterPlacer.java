package com.sydetor.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The scatter sampler: survey a box's placement spots and keep a seeded position-hash subset.
 *
 * <p>{@code ground} mode walks every column top-down and takes the first supported spot (every supported spot
 * with {@code perColumn}). {@code ceiling} takes every spot that hangs below a ceiling. {@code wall} takes every
 * spot with a wall face beside it; where there are several, a seeded pick decides which one it hangs on.</p>
 *
 * <p>{@code density} is the independent chance per candidate and {@code min_spacing} a floor on the Chebyshev
 * distance between kept points, checked over a 3D grid. Survivors are thinned to {@code max_count} by a
 * position-hash rank, independent of scan order. Everything is a pure function of the box, the filters and
 * the seed - re-running scatters identically at the same place.</p>
 *
 * <p>The survey is injected as {@link ScatterRules} so this stays pure, unit-testable JVM logic.</p>
 */
public final class ScatterPlacer {

    /** The most columns one ground scatter surveys. */
    public static final long MAX_GROUND_AREA = 40_000L;

    /** The most cells one wall/ceiling scatter surveys. */
    public static final long MAX_BOX_VOLUME = 200_000L;

    /** The most points one op may place. */
    public static final int MAX_COUNT = 5_000;

    /** The largest {@code min_spacing}. */
    public static final int MAX_SPACING = 8;

    private static final long WALL_SALT = 0x3A1D5C0FFEEL;

    private static final long THIN_SALT = 0x7417C0DE5EEDL;

    /** Where the points hang. */
    public enum ScatterSurface {
        GROUND,
        CEILING,
        WALL;

        public static ScatterSurface fromName(String name) {
            // A null name becomes the empty string, which matches no surface and gets the usual
            // error.
            String normalized = name == null ? "" : name.strip().toUpperCase(Locale.ROOT);
            for (ScatterSurface surface : values()) {
                if (surface.name().equals(normalized)) {
                    return surface;
                }
            }
            throw new IllegalArgumentException(
                    "Unknown mode '" + name + "'. Use ground, ceiling or wall.");
        }
    }

    /**
     * One planted point.
     *
     * @param pos the cell to fill
     * @param face the supporting side: DOWN on the ground, UP on a ceiling, the wall's side on a wall
     */
    public record ScatterHit(BlockCoord pos, Facing face) {
    }

    /** The read-only survey the scan runs against. */
    public interface ScatterRules {
        /** Whether this cell is a spot to consider at all. */
        boolean isCandidate(int x, int y, int z);

        /** The ground test, asked of the cell below a spot. */
        boolean isSupported(int x, int y, int z);

        /** The ceiling test, asked of the cell above a spot. */
        boolean isOpen(int x, int y, int z);

        /**
         * Whether the block at this cell offers a face toward {@code direction}; asked of a spot's horizontal
         * neighbours, with the direction pointing back at the spot.
         */
        boolean hasFace(int x, int y, int z, Facing direction);

        /** A last veto on a spot that passed the density and spacing checks. */
        default boolean allowsFace(int x, int y, int z, Facing face) {
            return true;
        }
    }

    private ScatterPlacer() {
    }

    /** Validates the bounds and filters up front, before any scan work. */
    public static void validate(BlockBox box, ScatterSurface surface, double density, int minSpacing, int maxCount) {
        if (!(density >= 0.0 && density <= 1.0)) {
            throw new IllegalArgumentException(
                    "density must be between 0 and 1 (the chance for each spot), got " + density + ".");
        }
        if (minSpacing < 0 || minSpacing > MAX_SPACING) {
            throw new IllegalArgumentException(
                    "min_spacing must be between 0 and " + MAX_SPACING + ", got " + minSpacing + ".");
        }
        if (maxCount < 1 || maxCount > MAX_COUNT) {
            throw new IllegalArgumentException(
                    "max_count must be between 1 and " + MAX_COUNT + ", got " + maxCount + ".");
        }
        if (surface == ScatterSurface.GROUND) {
            // sizeX and sizeZ are presumably ints; their product is done in int arithmetic before
            // it widens to long.
            long area = box.sizeX() * box.sizeZ();
            if (area > MAX_GROUND_AREA) {
                throw new IllegalArgumentException(
                        "The area has " + area + " columns; scatter on the ground over at most "
                                + MAX_GROUND_AREA + " columns at a time (for example 200 x 200).");
            }
        } else {
            long volume = box.volume();
            if (volume > MAX_BOX_VOLUME) {
                throw new IllegalArgumentException(
                        "The box has " + volume + " blocks; a " + surface.name().toLowerCase(Locale.ROOT)
                                + " scatter scans at most " + MAX_BOX_VOLUME + " at a time. "
                                + "Use a smaller box around the " + (surface == ScatterSurface.CEILING ? "ceilings." : "walls."));
            }
        }
    }

    /** The placement plan. Pure: the box, the seed and the rules decide every point. */
    public static List<ScatterHit> scatter(BlockBox box, ScatterSurface surface, double density, long seed,
                                           int minSpacing, int maxCount, boolean perColumn, ScatterRules rules) {
        validate(box, surface, density, minSpacing, maxCount);
        ScatterSampler pool = new ScatterSampler(density, seed, minSpacing, rules);
        BlockCoord min = box.getMin();
        BlockCoord max = box.getMax();
        // Each column is walked top-down, so its first ground hit is its top one.
        for (int x = min.x(); x <= max.x(); x++) {
            for (int z = min.z(); z <= max.z(); z++) {
                for (int y = max.y(); y >= min.y(); y--) {
                    if (!rules.isCandidate(x, y, z)) {
                        continue;
                    }
                    Facing face = switch (surface) {
                        case GROUND -> rules.isSupported(x, y - 1, z) ? Facing.DOWN : null;
                        case CEILING -> rules.isOpen(x, y + 1, z) ? Facing.UP : null;
                        case WALL -> wallFace(rules, seed, x, y, z);
                    };
                    if (face == null) {
                        continue; // not a candidate position
                    }
                    pool.offer(x, y, z, face);
                    // Without perColumn, the first candidate found top-down ends the column even
                    // when density or spacing rejected it.
                    if (surface == ScatterSurface.GROUND && !perColumn) {
                        break; // the top spot of this column decided it
                    }
                }
            }
        }
        return thin(pool.hits, maxCount, seed);
    }

    /** Thins to the cap: the points with the smallest position hashes survive, whatever the scan order. */
    private static List<ScatterHit> thin(List<ScatterHit> hits, int maxCount, long seed) {
        if (hits.size() <= maxCount) {
            return hits;
        }
        long[] keys = new long[hits.size()];
        Integer[] order = new Integer[hits.size()];
        for (int i = 0; i < keys.length; i++) {
            BlockCoord pos = hits.get(i).pos();
            keys[i] = PositionHash.hash(seed ^ THIN_SALT, pos.x(), pos.y(), pos.z());
            order[i] = i;
        }
        // Ties on the hash fall back to the index, so the sort is total and the survivors stay the
        // same for the same input.
        Arrays.sort(order, (a, b) -> keys[a] != keys[b] ? Long.compare(keys[a], keys[b]) : Integer.compare(a, b));
        boolean[] survivors = new boolean[keys.length];
        for (int i = 0; i < maxCount; i++) {
            survivors[order[i]] = true;
        }
        // The kept points keep their scan order; only which points survive depends on the hash
        // rank.
        List<ScatterHit> kept = new ArrayList<>(maxCount);
        for (int i = 0; i < survivors.length; i++) {
            if (survivors[i]) {
                kept.add(hits.get(i));
            }
        }
        return kept;
    }

    /** The face a wall spot hangs on: null with no wall beside it, the only one, or a seeded pick among several. */
    private static Facing wallFace(ScatterRules rules, long seed, int x, int y, int z) {
        Facing[] faces = new Facing[4];
        int count = 0;
        for (Facing direction : Facing.HORIZONTAL) {
            if (rules.hasFace(x + direction.dx(), y, z + direction.dz(), direction.opposite())) {
                faces[count++] = direction;
            }
        }
        if (count <= 1) {
            return count == 0 ? null : faces[0];
        }
        // Several walls (HORIZONTAL order is fixed, so the pick is seed-stable).
        int pick = (int) Math.floorMod(PositionHash.hash(seed ^ WALL_SALT, x, y, z), (long) count);
        return faces[pick];
    }

    static final class ScatterSampler {
        final double density;
        final long seed;
        final int minSpacing;
        final ScatterRules rules;
        final List<ScatterHit> hits = new ArrayList<>();
        final Map<Long, List<BlockCoord>> grid = new HashMap<>();

        ScatterSampler(double density, long seed, int minSpacing, ScatterRules rules) {
            this.density = density;
            this.seed = seed;
            this.minSpacing = minSpacing;
            this.rules = rules;
        }

        void offer(int x, int y, int z, Facing face) {
            // The density roll comes first and depends only on the position, so whether a spot is
            // rolled in does not depend on scan order. The spacing check that follows does depend
            // on which points were kept earlier.
            if (PositionHash.unit(seed, x, y, z) >= density) {
                return;
            }
            BlockCoord pos = new BlockCoord(x, y, z);
            // Spacing 0 or 1 can never reject, because distinct cells are at least 1 apart, so the
            // grid is skipped.
            if (minSpacing > 1 && isTooClose(pos)) {
                return;
            }
            if (!rules.allowsFace(x, y, z, face)) {
                return;
            }
            hits.add(new ScatterHit(pos, face));
            if (minSpacing > 1) {
                grid.computeIfAbsent(cellKey(cell(x), cell(y), cell(z)), ignored -> new ArrayList<>()).add(pos);
            }
        }

        private boolean isTooClose(BlockCoord pos) {
            int cx = cell(pos.x());
            int cy = cell(pos.y());
            int cz = cell(pos.z());
            // Cells are minSpacing wide, so any point closer than minSpacing lies in the same or
            // an adjacent cell, and checking the 27 neighbours is enough.
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        List<BlockCoord> cell = grid.get(cellKey(cx + dx, cy + dy, cz + dz));
                        if (cell == null) {
                            continue;
                        }
                        for (BlockCoord other : cell) {
                            int span = Math.max(Math.abs(pos.x() - other.x()),
                                    Math.max(Math.abs(pos.y() - other.y()), Math.abs(pos.z() - other.z())));
                            if (span < minSpacing) {
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        }

        private int cell(int coordinate) {
            return Math.floorDiv(coordinate, minSpacing);
        }

        private static long cellKey(int x, int y, int z) {
            return PositionHash.hash(0L, x, y, z);
        }
    }
}
