package com.sydetor.core.geometry;

import java.util.Locale;

/**
 * The four horizontal directions: north is -z, east is +x.
 */
public enum Cardinal {
    NORTH(0, -1),
    EAST(1, 0),
    SOUTH(0, 1),
    WEST(-1, 0);

    private final int dx;
    private final int dz;

    Cardinal(int dx, int dz) {
        this.dx = dx;
        this.dz = dz;
    }

    public int dx() {
        return dx;
    }

    public int dz() {
        return dz;
    }

    /** True for east and west, which move along x. */
    public boolean alongX() {
        return dx != 0;
    }

    /** North -> east -> south -> west: a 90-degree turn to the right. */
    public Cardinal clockwise() {
        // Depends on the declaration order NORTH, EAST, SOUTH, WEST; reordering the constants
        // breaks clockwise, counterClockwise and opposite.
        return values()[(ordinal() + 1) % 4];
    }

    public Cardinal counterClockwise() {
        return values()[(ordinal() + 3) % 4];
    }

    public Cardinal opposite() {
        return values()[(ordinal() + 2) % 4];
    }

    /** {@code blocks} blocks from {@code from} towards this direction, at {@code from}'s y. */
    public Vec3i step(Vec3i from, int blocks) {
        // y is never changed; negative blocks move the opposite way.
        return from.plus(dx * blocks, 0, dz * blocks);
    }

    /** The direction of a one-block move, or error for anything else. */
    public static Cardinal of(int dx, int dz) {
        for (Cardinal c : values()) {
            if (c.dx == dx && c.dz == dz) {
                return c;
            }
        }
        throw new IllegalArgumentException("(" + dx + ", " + dz
                + ") is not a one-block move north, south, east or west.");
    }

    public static Cardinal parse(String s) {
        // Matching ignores case and surrounding whitespace, but takes only full English names.
        String key = s == null ? "" : s.strip().toUpperCase(Locale.ROOT);
        for (Cardinal c : values()) {
            if (c.name().equals(key)) {
                return c;
            }
        }
        throw new IllegalArgumentException("A direction must be north, south, east or west, got '" + s + "'.");
    }
}
