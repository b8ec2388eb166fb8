// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** An item lying on the ground. */
public class ItemEntity extends Entity {
    private final ItemStack stack;

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(level, "Item", UUID.randomUUID());
        this.stack = stack;
        setPos(x, y, z);
    }
}
