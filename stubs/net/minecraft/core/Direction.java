// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.core;

import java.util.List;
import java.util.Locale;

public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    /** North, east, south, west: a quarter turn clockwise seen from above between neighbours. */
    public static final List<Direction> HORIZONTAL = List.of(NORTH, EAST, SOUTH, WEST);

    private final int dx, dy, dz;

    Direction(int dx, int dy, int dz) {
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }

    public int getStepX() { return dx; }
    public int getStepY() { return dy; }
    public int getStepZ() { return dz; }

    public Direction getOpposite() {
        return values()[ordinal() ^ 1];
    }

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }

    public Axis getAxis() {
        return dx != 0 ? Axis.X : dy != 0 ? Axis.Y : Axis.Z;
    }

    /** A quarter turn clockwise seen from above; up and down stay. */
    public Direction getClockWise() {
        int i = HORIZONTAL.indexOf(this);
        return i < 0 ? this : HORIZONTAL.get((i + 1) % 4);
    }

    public enum Axis { X, Y, Z }
}
