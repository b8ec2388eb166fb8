// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> LEAVES = tag("leaves");
    public static final TagKey<Block> LOGS = tag("logs");
    public static final TagKey<Block> REPLACEABLE_BY_TREES = tag("replaceable_by_trees");
    public static final TagKey<Block> FLOWERS = tag("flowers");
    public static final TagKey<Block> SAPLINGS = tag("saplings");

    private BlockTags() {
    }

    private static TagKey<Block> tag(String path) {
        return new TagKey<>(Identifier.fromNamespaceAndPath("minecraft", path));
    }
}
