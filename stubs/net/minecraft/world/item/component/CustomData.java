// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.world.item.component;

import net.minecraft.nbt.CompoundTag;

/** Free-form data a mod keeps on an item stack. */
public final class CustomData {
    private final CompoundTag tag;

    private CustomData(CompoundTag tag) {
        this.tag = tag;
    }

    public static CustomData of(CompoundTag tag) {
        return new CustomData(tag.copy());
    }

    public CompoundTag copyTag() {
        return tag.copy();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CustomData d && d.tag.equals(tag);
    }

    @Override
    public int hashCode() {
        return tag.hashCode();
    }
}
