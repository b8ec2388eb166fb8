// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    protected LivingEntity(Level level, String name, UUID uuid) {
        super(level, name, uuid);
    }

    public ItemStack getMainHandItem() {
        // Always empty here.
        return ItemStack.EMPTY;
    }
}
