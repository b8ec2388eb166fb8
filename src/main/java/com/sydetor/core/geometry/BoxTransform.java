package com.sydetor.core.geometry;

/**
 * Orientation of a box (template) inside another: quarter turns around Y, combined with
 * mirrors along X and Z.
 */
public final class BoxTransform {
    private final int w;
    private final int h;
    private final int d;
    private final int turns;
    private final boolean mirrorX;
    private final boolean mirrorZ;

    private BoxTransform(int w, int h, int d, int turns, boolean mirrorX, boolean mirrorZ) {
        this.w = w;
        this.h = h;
        this.d = d;
        this.turns = turns;
        this.mirrorX = mirrorX;
        this.mirrorZ = mirrorZ;
    }

    public static BoxTransform of(int width, int height, int depth, int quarterTurnsClockwise,
                                  boolean mirrorX, boolean mirrorZ) {
        if (width < 1 || height < 1 || depth < 1) {
            throw new IllegalArgumentException("A box needs a size of at least 1 in every direction, got "
                    + width + "x" + height + "x" + depth + ".");
        }
        // The turns are normalized to 0..3, so -1 becomes 3 and 5 becomes 1.
        return new BoxTransform(width, height, depth, Math.floorMod(quarterTurnsClockwise, 4),
                mirrorX, mirrorZ);
    }

    /** Width once turned: the template's depth shows up on x after an odd number of quarter turns. */
    public int width() {
        return turns % 2 == 0 ? w : d;
    }

    public int height() {
        return h;
    }

    public int depth() {
        return turns % 2 == 0 ? d : w;
    }

    public int quarterTurns() {
        return turns;
    }

    public boolean mirrorX() {
        return mirrorX;
    }

    public boolean mirrorZ() {
        return mirrorZ;
    }

    public boolean isIdentity() {
        return turns == 0 && !mirrorX && !mirrorZ;
    }

    /**
     * Template offset (in the template's size) to offset inside the turned box, relative to the
     * box's origin.
     */
    public Vec3i map(int i, int j, int k) {
        // Offsets are checked against the untransformed size w x h x d, not the turned size.
        if (i < 0 || i >= w || j < 0 || j >= h || k < 0 || k >= d) {
            throw new IllegalArgumentException("Offset (" + i + ", " + j + ", " + k
                    + ") is outside a " + w + "x" + h + "x" + d + " box.");
        }
        // Mirrors are applied before the turn, in template axes.
        int x = mirrorX ? w - 1 - i : i;
        int z = mirrorZ ? d - 1 - k : k;
        return switch (turns) {
            // One quarter turn clockwise: template x runs along turned z, and template z runs
            // backward along turned x, within a d-wide box.
            case 1 -> new Vec3i(d - 1 - z, j, x);
            case 2 -> new Vec3i(w - 1 - x, j, d - 1 - z);
            case 3 -> new Vec3i(z, j, w - 1 - x);
            default -> new Vec3i(x, j, z);
        };
    }
}
