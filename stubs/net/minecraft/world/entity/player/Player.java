// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory();

    protected Player(Level level, String name, UUID uuid) {
        super(level, name, uuid);
    }

    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public ItemStack getMainHandItem() {
        return inventory.getSelectedItem();
    }
}
