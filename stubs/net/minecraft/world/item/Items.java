// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Items {
    /**
     * Two items only, unlike the game's full list.
     */
    public static final Item AIR = reg("air");
    public static final Item BLAZE_ROD = reg("blaze_rod");

    private Items() {
    }

    /** Loads this class, registering every item. */
    public static void bootstrap() {
    }

    private static Item reg(String path) {
        return Registry.register(BuiltInRegistries.ITEM, Identifier.fromNamespaceAndPath("minecraft", path), new Item());
    }
}
