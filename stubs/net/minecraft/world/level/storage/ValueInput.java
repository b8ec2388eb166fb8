// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.world.level.storage;

import net.minecraft.nbt.CompoundTag;

/** Saved data being read back. */
public interface ValueInput {
    /** A copy of all the data. */
    CompoundTag asTag();
}
