package com.sydetor.game;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;

/**
 * The zone wand: a blaze rod marked as the mod's. Left-click sets the first corner, right-click
 * the second ({@link ZoneEvents}).
 */
public final class ZoneWand {

    /**
     * Key of the boolean flag in the stack's custom data; the flag, not the item type, marks a
     * wand.
     */
    private static final String MARK = "sydetor_zone_wand";

    private ZoneWand() {
    }

    public static ItemStack create() {
        ItemStack wand = new ItemStack(Items.BLAZE_ROD);
        CompoundTag mark = new CompoundTag();
        mark.putBoolean(MARK, true);
        wand.set(DataComponents.CUSTOM_DATA, CustomData.of(mark));
        return wand;
    }

    /**
     * True only when the custom data holds the flag set to true; a plain blaze rod is not a wand,
     * and any item carrying the flag is.
     */
    public static boolean isWand(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data != null && data.copyTag().getBooleanOr(MARK, false);
    }
}
