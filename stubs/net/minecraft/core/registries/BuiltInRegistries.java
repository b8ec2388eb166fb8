// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BuiltInRegistries {
    public static final DefaultedRegistry<Block> BLOCK = new DefaultedRegistry<>(Identifier.fromNamespaceAndPath("minecraft", "air"));
    public static final DefaultedRegistry<Item> ITEM = new DefaultedRegistry<>(Identifier.fromNamespaceAndPath("minecraft", "air"));
    public static final Registry<TicketType> TICKET_TYPE = new Registry<>();

    static {
        // Filled here so that the first use of any registry finds every block and item in it.
        Blocks.bootstrap();
        Items.bootstrap();
    }

    private BuiltInRegistries() {
    }
}
