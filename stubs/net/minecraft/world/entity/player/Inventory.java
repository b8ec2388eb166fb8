// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

/** 36 slots; the selected one (the first) is the main hand. */
public class Inventory {
    private final ItemStack[] items = new ItemStack[36];
    private int selected;

    public Inventory() {
        Arrays.fill(items, ItemStack.EMPTY);
    }

    /** Puts the stack in the first empty slot; false when there is none. */
    public boolean add(ItemStack stack) {
        // No merging into like stacks, unlike the game.
        for (int i = 0; i < items.length; i++)
            if (items[i].isEmpty()) {
                items[i] = stack;
                return true;
            }
        return false;
    }

    public ItemStack getSelectedItem() {
        return items[selected];
    }
}
