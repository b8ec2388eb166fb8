// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

/** Turns clockwise seen from above. */
public enum Rotation {
    NONE, CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90;

    public Direction rotate(Direction d) {
        for (int i = 0; i < ordinal(); i++) d = d.getClockWise();
        return d;
    }
}
