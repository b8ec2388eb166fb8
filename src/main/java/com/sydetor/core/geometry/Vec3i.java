package com.sydetor.core.geometry;

/** A block position or offset in whole blocks. */
public record Vec3i(int x, int y, int z) {

    /** This position moved by the given steps. */
    public Vec3i plus(int dx, int dy, int dz) {
        // Plain int addition, so a sum past the int range wraps around without any error.
        return new Vec3i(x + dx, y + dy, z + dz);
    }
}
