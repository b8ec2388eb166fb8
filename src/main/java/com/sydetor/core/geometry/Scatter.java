package com.sydetor.core.geometry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Scatter planning: the planner turns a box plus a density and a spacing into
 * a deterministic set of placements. Three surfaces are served from one
 * planner: the top of the ground, the underside of the ceiling and the faces
 * of the walls.
 *
 * <p>The scanned region is bounded ({@link #MAX_COLUMNS} for ground,
 * {@link #MAX_VOLUME} otherwise), and the plan itself is bounded
 * ({@link #MAX_COUNT}, thinned deterministically when more spots pass).
 *
 * <p>Every choice is a function of a seed and a world coordinate: the same box
 * with the same arguments reproduces the same plan.
 */
public final class Scatter {

    public static final long MAX_COLUMNS = 40_000;
    public static final long MAX_VOLUME = 200_000;
    public static final int MAX_COUNT = 5_000;
    public static final int MAX_SPACING = 8;

    /** Salts keeping the wall-face pick and the thinning rank independent of the density draw. */
    private static final long WALL_SALT = 0x3A1D5C0FFEEL;
    private static final long THIN_SALT = 0x7417C0DE5EEDL;

    /** Where the scatter looks for its surface. */
    public enum Mode {
        GROUND, CEILING, WALL;

        /** Parses a tool argument; strict, unknown values are refused. */
        public static Mode parse(String s) {
            String key = s == null ? "" : s.strip().toUpperCase(Locale.ROOT);
            for (Mode m : values()) if (m.name().equals(key)) return m;
            throw new IllegalArgumentException("Unknown mode '" + s + "'. Use ground, ceiling or wall.");
        }
    }

    /**
     * One accepted spot: the free position and the face it hangs from
     * ({@code DOWN} on the ground, {@code UP} on the ceiling, horizontal on a wall).
     */
    public record Placement(Vec3i pos, Face support) {}

    /** What the scatter may see. */
    public interface Surface {
        /** {@code true} when the position is empty space something can go into. */
        boolean isFree(int x, int y, int z);
        /** {@code true} when it is sturdy on its top face. */
        boolean sturdyUp(int x, int y, int z);
        /** {@code true} when it is sturdy on its bottom face. */
        boolean sturdyDown(int x, int y, int z);
        /** {@code true} when it is sturdy on the given face. */
        boolean sturdy(int x, int y, int z, Face face);
        /**
         * A final per-spot veto; it is consulted only for spots the density
         * and spacing already kept. Defaults to allowing.
         */
        default boolean accepts(int x, int y, int z, Face support) { return true; }
    }

    private Scatter() {}

    /**
     * Screens the scatter's arguments and bounds, refusing an oversized region
     * with the size named and the step to take.
     */
    public static void checkArguments(Box region, Mode mode, double density, int minSpacing, int maxCount) {
        // The negated form also rejects NaN, since every comparison with NaN is false.
        if (!(density >= 0 && density <= 1)) {
            throw new IllegalArgumentException("density must be between 0 and 1 (the chance for each spot), got "
                    + density + ".");
        }
        if (minSpacing < 0 || minSpacing > MAX_SPACING) {
            throw new IllegalArgumentException("min_spacing must be between 0 and " + MAX_SPACING
                    + ", got " + minSpacing + ".");
        }
        if (maxCount < 1 || maxCount > MAX_COUNT) {
            throw new IllegalArgumentException("max_count must be between 1 and " + MAX_COUNT + ", got " + maxCount + ".");
        }
        if (mode == Mode.GROUND) {
            // Ground mode limits columns rather than volume, since each column is scanned only
            // down to its first surface.
            long columns = region.sizeX() * region.sizeZ();
            if (columns > MAX_COLUMNS) {
                throw new IllegalArgumentException("The area has " + columns + " columns; scatter on the ground"
                        + " over at most " + MAX_COLUMNS + " columns at a time (for example 200 x 200).");
            }
        } else if (region.volume() > MAX_VOLUME) {
            throw new IllegalArgumentException("The box has " + region.volume() + " blocks; a "
                    + mode.name().toLowerCase(Locale.ROOT) + " scatter scans at most " + MAX_VOLUME
                    + " at a time. Use a smaller box around the " + (mode == Mode.CEILING ? "ceilings." : "walls."));
        }
    }

    /**
     * Plans a scatter over the box: for every free, supported spot from the top
     * down, one acceptance draw against the density; a spot within
     * {@code minSpacing} of an accepted one is dropped (a cell grid keeps the
     * check local); in {@link Mode#GROUND ground} mode the first supported spot
     * ends the column unless {@code allSurfaces} is set. When more spots pass
     * than {@code maxCount}, those with the smallest position hashes are kept,
     * so the budget thins the scatter everywhere instead of filling one corner.
     *
     * @param region        the box to scatter in
     * @param mode          ground, ceiling or wall
     * @param density       the chance for each supported spot, 0..1
     * @param seed          the whole determinism source
     * @param minSpacing    minimum block distance between two placements (0 = packed)
     * @param maxCount      the placement budget
     * @param allSurfaces   ground mode: keep scanning down a column past the
     *                      first supported spot
     * @param surface       the world view
     * @return the accepted placements, deterministic
     */
    public static List<Placement> plan(Box region, Mode mode, double density, long seed, int minSpacing,
                                       int maxCount, boolean allSurfaces, Surface surface) {
        checkArguments(region, mode, density, minSpacing, maxCount);
        Planner planner = new Planner(density, seed, minSpacing, surface);
        Vec3i lo = region.min();
        Vec3i hi = region.max();
        for (int x = lo.x(); x <= hi.x(); x++) {
            for (int z = lo.z(); z <= hi.z(); z++) {
                // The scan runs top-down, so in ground mode the first supported free cell found is
                // the highest surface in that column.
                for (int y = hi.y(); y >= lo.y(); y--) {
                    if (!surface.isFree(x, y, z)) continue;
                    Face support = switch (mode) {
                        // A ground spot needs a block below that is sturdy on its top face; a
                        // ceiling spot needs one above that is sturdy on its bottom face.
                        case GROUND -> surface.sturdyUp(x, y - 1, z) ? Face.DOWN : null;
                        case CEILING -> surface.sturdyDown(x, y + 1, z) ? Face.UP : null;
                        case WALL -> wall(surface, seed, x, y, z);
                    };
                    if (support == null) continue;
                    planner.consider(x, y, z, support);
                    // Only a spot that found support ends the column; free air above it keeps the
                    // scan going.
                    if (mode == Mode.GROUND && !allSurfaces) break;
                }
            }
        }
        // Spacing and the accept veto run before thinning, so thinning may leave gaps wider than
        // minSpacing.
        return thin(planner.kept, maxCount, seed);
    }

    /** Keeps the {@code maxCount} spots with the smallest position hashes, in already-kept order. */
    private static List<Placement> thin(List<Placement> spots, int maxCount, long seed) {
        if (spots.size() <= maxCount) return spots;
        long[] rank = new long[spots.size()];
        Integer[] order = new Integer[spots.size()];
        for (int i = 0; i < rank.length; i++) {
            Vec3i p = spots.get(i).pos();
            // A salt separate from the density draw keeps the kept-by-budget set from matching the
            // spots that were most likely to be accepted.
            rank[i] = Hashing.hash(seed ^ THIN_SALT, p.x(), p.y(), p.z());
            order[i] = i;
        }
        // Equal hashes fall back to list index, so the order stays total and the result
        // deterministic.
        Arrays.sort(order, (a, b) -> rank[a] != rank[b]
                ? Long.compare(rank[a], rank[b]) : Integer.compare(a, b));
        boolean[] keep = new boolean[rank.length];
        for (int i = 0; i < maxCount; i++) keep[order[i]] = true;
        List<Placement> out = new ArrayList<>(maxCount);
        // Walking keep in index order preserves the original scan order among the survivors.
        for (int i = 0; i < keep.length; i++) if (keep[i]) out.add(spots.get(i));
        return out;
    }

    /** The face a wall spot hangs from: the sole sturdy neighbor face, or a hashed pick among several. */
    private static Face wall(Surface surface, long seed, int x, int y, int z) {
        Face[] found = new Face[4];
        int n = 0;
        for (Face f : Face.HORIZONTAL) {
            // The neighbour must be sturdy on the face turned toward this spot, which is why the
            // face is reversed.
            if (surface.sturdy(x + f.dx(), y, z + f.dz(), f.opposite())) found[n++] = f;
        }
        if (n <= 1) return n == 0 ? null : found[0];
        // A hashed pick among several sturdy faces stays stable for a given seed and position.
        return found[(int) Math.floorMod(Hashing.hash(seed ^ WALL_SALT, x, y, z), (long) n)];
    }

    /**
     * Accepts spots one at a time, refusing any that would crowd an earlier
     * acceptance: a cell grid with cell size = spacing reduces the proximity
     * query to the 27 neighboring cells, whatever the count.
     */
    private static final class Planner {
        final double density;
        final long seed;
        final int spacing;
        final Surface surface;
        final List<Placement> kept = new ArrayList<>();
        final Map<Long, List<Vec3i>> cells = new HashMap<>();

        Planner(double density, long seed, int spacing, Surface surface) {
            this.density = density;
            this.seed = seed;
            this.spacing = spacing;
            this.surface = surface;
        }

        void consider(int x, int y, int z, Face support) {
            // The density draw runs before the spacing check, so each spot's acceptance roll
            // depends only on seed and position.
            if (Hashing.unit(seed, x, y, z) >= density) return;
            Vec3i p = new Vec3i(x, y, z);
            // Spacing 0 and 1 both mean packed, since distinct cells are always at Chebyshev
            // distance of at least 1.
            if (spacing > 1 && crowded(p)) return;
            // The veto runs last, so a refused spot never blocks later ones by spacing.
            if (!surface.accepts(x, y, z, support)) return;
            kept.add(new Placement(p, support));
            if (spacing > 1) {
                // Only kept spots enter the grid, so crowding is measured against accepted
                // placements alone.
                cells.computeIfAbsent(key(cell(x), cell(y), cell(z)), k -> new ArrayList<>()).add(p);
            }
        }

        /**
         * With cell size equal to spacing, anything closer than spacing lies in the same or an
         * adjacent cell, so the 27 cells cover every possible conflict.
         */
        private boolean crowded(Vec3i p) {
            int cx = cell(p.x());
            int cy = cell(p.y());
            int cz = cell(p.z());
            for (int i = -1; i <= 1; i++) {
                for (int j = -1; j <= 1; j++) {
                    for (int k = -1; k <= 1; k++) {
                        List<Vec3i> near = cells.get(key(cx + i, cy + j, cz + k));
                        if (near == null) continue;
                        for (Vec3i q : near) {
                            int d = Math.max(Math.abs(p.x() - q.x()),
                                    Math.max(Math.abs(p.y() - q.y()), Math.abs(p.z() - q.z())));
                            // Distance is Chebyshev, the largest single-axis gap, matching the
                            // cube-shaped cells.
                            if (d < spacing) return true;
                        }
                    }
                }
            }
            return false;
        }

        /**
         * floorDiv keeps negative coordinates in the correct cell; plain division would merge
         * cells -1 and 0.
         */
        private int cell(int v) { return Math.floorDiv(v, spacing); }

        /**
         * Cell keys are hashed into a long, so two cells could share a key; that only adds extra
         * candidates, which the exact distance test then filters.
         */
        private static long key(int a, int b, int c) { return Hashing.hash(0, a, b, c); }
    }
}
