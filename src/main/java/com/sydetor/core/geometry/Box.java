package com.sydetor.core.geometry;

import java.util.function.Consumer;

/**
 * A box of blocks between two inclusive corners. The constructor takes the corners as given;
 * {@link #of} orders them.
 */
public record Box(Vec3i min, Vec3i max) {

    /** Which cells of a box a fill covers. */
    public enum Mode {
        /** Every cell. */
        SOLID,
        /** The walls, floor and ceiling: cells on any of the six faces. */
        HOLLOW,
        /** The twelve edges: cells on the bounds of at least two axes. */
        OUTLINE
    }

    /** The box between two corners, inclusive, in any order. */
    public static Box of(Vec3i a, Vec3i b) {
        return new Box(
                new Vec3i(Math.min(a.x(), b.x()), Math.min(a.y(), b.y()), Math.min(a.z(), b.z())),
                new Vec3i(Math.max(a.x(), b.x()), Math.max(a.y(), b.y()), Math.max(a.z(), b.z())));
    }

    public long sizeX() {
        // Widened before subtracting, so even the full int range does not overflow. Example: min
        // 0, max 9 gives 10.
        return (long) max.x() - min.x() + 1;
    }

    public long sizeY() {
        return (long) max.y() - min.y() + 1;
    }

    public long sizeZ() {
        return (long) max.z() - min.z() + 1;
    }

    public long volume() {
        return sizeX() * sizeY() * sizeZ();
    }

    /** The number of cells {@link #forEach} visits in this mode. */
    public long count(Mode mode) {
        long bx = bounds(sizeX()), by = bounds(sizeY()), bz = bounds(sizeZ());
        // Inner cells per axis: a span of 10 has 2 bound values and 8 inner ones.
        long ix = sizeX() - bx, iy = sizeY() - by, iz = sizeZ() - bz;
        // For a 3x3x3 box: SOLID 27, HOLLOW 27 - 1 = 26, OUTLINE 8 corners + 12 edge middles = 20.
        return switch (mode) {
            case SOLID -> volume();
            case HOLLOW -> volume() - ix * iy * iz;
            // Cells on the bounds of two or three axes.
            case OUTLINE -> bx * by * bz + bx * by * iz + bx * iy * bz + ix * by * bz;
        };
    }

    /** How many distinct bound values a span has: 1 for a span of one block, else 2. */
    private static long bounds(long n) {
        // On a one-block span min equals max, so its single value counts once, keeping count equal
        // to what forEach visits.
        return Math.min(n, 2);
    }

    /** Visits the cells of this mode, x fastest, then z, then y from the bottom up. */
    public void forEach(Mode mode, Consumer<Vec3i> action) {
        for (int y = min.y(); y <= max.y(); y++) {
            for (int z = min.z(); z <= max.z(); z++) {
                for (int x = min.x(); x <= max.x(); x++) {
                    // How many axes the cell sits on a bound of: 1 on a face, 2 on an edge, 3 at a
                    // corner.
                    int onBounds = (x == min.x() || x == max.x() ? 1 : 0)
                            + (y == min.y() || y == max.y() ? 1 : 0)
                            + (z == min.z() || z == max.z() ? 1 : 0);
                    if (mode == Mode.SOLID || (mode == Mode.HOLLOW ? onBounds >= 1 : onBounds >= 2)) {
                        action.accept(new Vec3i(x, y, z));
                    }
                }
            }
        }
    }
}
