package com.sydetor.core.geometry;

import java.util.List;

/**
 * The six faces of a block. The constant names are the game's direction names, so a face maps to
 * the game's by name. North is -z and east is +x.
 */
public enum Face {
    /**
     * Each delta is a unit step: exactly one of dx, dy, dz is non-zero.
     */
    DOWN(0, -1, 0),
    UP(0, 1, 0),
    NORTH(0, 0, -1),
    SOUTH(0, 0, 1),
    WEST(-1, 0, 0),
    EAST(1, 0, 0);

    /** The four side faces, in a fixed order that seeded picks index into. */
    public static final List<Face> HORIZONTAL = List.of(NORTH, EAST, SOUTH, WEST);

    private final int dx;
    private final int dy;
    private final int dz;

    Face(int dx, int dy, int dz) {
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }

    public int dx() {
        return dx;
    }

    public int dy() {
        return dy;
    }

    public int dz() {
        return dz;
    }

    public Face opposite() {
        // Exhaustive switch: a new constant will not compile until it has an opposite.
        return switch (this) {
            case DOWN -> UP;
            case UP -> DOWN;
            case NORTH -> SOUTH;
            case SOUTH -> NORTH;
            case WEST -> EAST;
            case EAST -> WEST;
        };
    }
}
