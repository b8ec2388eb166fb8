package com.sydetor.core.zone;

import com.sydetor.core.geometry.Box;
import com.sydetor.core.geometry.Vec3i;

/** The box the player selected with the wand: builds only write inside it. Corners are inclusive. */
public record Zone(Vec3i min, Vec3i max) {

    /** The longest side a zone may have, in blocks. */
    public static final int MAX_SIDE = 128;

    /** The zone between two corners, in any order. */
    public static Zone of(Vec3i a, Vec3i b) {
        Box box = Box.of(a, b);
        return new Zone(box.min(), box.max());
    }

    /** Whether the zone between two corners has no side longer than {@link #MAX_SIDE}. */
    public static boolean fits(Vec3i a, Vec3i b) {
        // Differences are taken in long so distant corners cannot overflow int. The test is
        // strictly less than MAX_SIDE because a side spans the difference plus one: corners 0 and
        // 127 give 128 blocks and fit, while 0 and 128 give 129 and do not.
        return Math.abs((long) a.x() - b.x()) < MAX_SIDE
                && Math.abs((long) a.y() - b.y()) < MAX_SIDE
                && Math.abs((long) a.z() - b.z()) < MAX_SIDE;
    }

    public boolean contains(int x, int y, int z) {
        return x >= min.x() && x <= max.x() && y >= min.y() && y <= max.y() && z >= min.z() && z <= max.z();
    }

    public boolean containsBox(Box box) {
        // The zone is an axis-aligned box, so holding box's min and max corners means holding
        // every block between them.
        return contains(box.min().x(), box.min().y(), box.min().z())
                && contains(box.max().x(), box.max().y(), box.max().z());
    }

    public int sizeX() {
        // Plus one because both corners are inclusive: min 5 and max 5 give a size of 1.
        return max.x() - min.x() + 1;
    }

    public int sizeY() {
        return max.y() - min.y() + 1;
    }

    public int sizeZ() {
        return max.z() - min.z() + 1;
    }

    public long volume() {
        // The sizes are multiplied in long, so the product cannot overflow int.
        return (long) sizeX() * sizeY() * sizeZ();
    }

    /** The size as text, such as {@code 12×8×20}. */
    public String dimensions() {
        return sizeX() + "×" + sizeY() + "×" + sizeZ();
    }

    /** The system-prompt section that gives the bounds and the rule to build only inside them. */
    public String promptSection() {
        return "Build zone: the player selected a zone from x " + min.x() + ".." + max.x()
                + ", y " + min.y() + ".." + max.y() + ", z " + min.z() + ".." + max.z()
                + " (" + dimensions() + "). Build only inside this zone: every tool refuses to write"
                + " outside it. You may look outside it, but not write there.";
    }
}
