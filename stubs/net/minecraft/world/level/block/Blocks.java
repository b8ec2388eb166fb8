// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.world.level.block;

import static net.minecraft.tags.BlockTags.*;
import static net.minecraft.world.level.block.Block.Rule.*;
import static net.minecraft.world.level.block.Block.Shape.*;
import static net.minecraft.world.level.block.state.properties.BlockStateProperties.*;

import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.FluidState;

/** The blocks of the world: the ones the mod names, the flat world's, and common building blocks. */
public final class Blocks {
    public static final Block AIR = reg("air", new Block().air());
    public static final Block CAVE_AIR = reg("cave_air", new Block().air());
    public static final Block VOID_AIR = reg("void_air", new Block().air());
    /**
     * Blocks given no sound keep the stone sound set in Block, so sand, gravel, ice, snow_block
     * and others sound as stone here, unlike the game.
     */
    public static final Block STONE = reg("stone", new Block());
    public static final Block DIRT = reg("dirt", new Block().soil().sound(SoundType.GRASS));
    public static final Block GRASS_BLOCK = reg("grass_block", new Block().soil().sound(SoundType.GRASS));
    public static final Block PODZOL = reg("podzol", new Block().soil().sound(SoundType.GRASS));
    public static final Block MYCELIUM = reg("mycelium", new Block().soil().sound(SoundType.GRASS));
    public static final Block BEDROCK = reg("bedrock", new Block());
    /**
     * Water and lava carry no level property here, unlike the game's liquid blocks.
     */
    public static final Block WATER = reg("water", new Block().fluid(FluidState.WATER));
    public static final Block LAVA = reg("lava", new Block().fluid(FluidState.LAVA));
    public static final Block VINE = reg("vine", new VineBlock().tag(REPLACEABLE_BY_TREES));
    /**
     * Snow needs only a sturdy floor here; the game also refuses some blocks such as ice and
     * accepts others such as soul sand.
     */
    public static final Block SNOW = reg("snow", new Block(LAYERS).shape(PART).rule(FLOOR).replaceable().sound(SoundType.WOOL).tag(REPLACEABLE_BY_TREES));
    public static final Block MANGROVE_ROOTS = reg("mangrove_roots", new Block(WATERLOGGED).shape(PART).sound(SoundType.WOOD));

    private static final String[] WOODS = {"oak", "spruce", "birch", "jungle", "acacia", "dark_oak", "mangrove", "cherry", "pale_oak"};
    private static final String[] COLORS = {"white", "orange", "magenta", "light_blue", "yellow", "lime", "pink", "gray",
        "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black"};
    /** base block : family prefix : t(stairs) s(slab) w(wall). */
    private static final String[] FAMILIES = {"stone:stone:ts", "cobblestone:cobblestone:tsw", "mossy_cobblestone:mossy_cobblestone:tsw",
        "stone_bricks:stone_brick:tsw", "mossy_stone_bricks:mossy_stone_brick:tsw", "smooth_stone:smooth_stone:s",
        "granite:granite:tsw", "polished_granite:polished_granite:ts", "diorite:diorite:tsw", "polished_diorite:polished_diorite:ts",
        "andesite:andesite:tsw", "polished_andesite:polished_andesite:ts", "cobbled_deepslate:cobbled_deepslate:tsw",
        "polished_deepslate:polished_deepslate:tsw", "deepslate_bricks:deepslate_brick:tsw", "deepslate_tiles:deepslate_tile:tsw",
        "bricks:brick:tsw", "sandstone:sandstone:tsw", "smooth_sandstone:smooth_sandstone:ts", "red_sandstone:red_sandstone:tsw",
        "blackstone:blackstone:tsw", "polished_blackstone:polished_blackstone:tsw",
        "polished_blackstone_bricks:polished_blackstone_brick:tsw", "nether_bricks:nether_brick:tsw", "quartz_block:quartz:ts",
        "smooth_quartz:smooth_quartz:ts", "prismarine:prismarine:tsw", "prismarine_bricks:prismarine_brick:ts",
        "dark_prismarine:dark_prismarine:ts", "mud_bricks:mud_brick:tsw", "tuff:tuff:tsw", "tuff_bricks:tuff_brick:tsw",
        "polished_tuff:polished_tuff:tsw", "end_stone_bricks:end_stone_brick:tsw", "purpur_block:purpur:ts", "cut_copper:cut_copper:ts"};
    private static final String[] PLAIN = {"cracked_stone_bricks", "chiseled_stone_bricks", "cut_sandstone", "chiseled_sandstone",
        "cut_red_sandstone", "smooth_red_sandstone", "calcite", "end_stone", "obsidian", "netherrack", "glowstone", "sea_lantern",
        "bookshelf", "crafting_table", "iron_block", "gold_block", "diamond_block", "emerald_block", "copper_block", "coal_block",
        "lapis_block", "redstone_block", "clay", "snow_block", "ice", "packed_ice", "blue_ice", "dripstone_block", "amethyst_block",
        "packed_mud", "gravel", "magma_block", "sponge", "honeycomb_block", "pumpkin", "melon", "cracked_deepslate_bricks"};
    private static final String[] PILLARS = {"deepslate", "basalt", "polished_basalt", "quartz_pillar", "hay_block", "bone_block", "purpur_pillar"};
    private static final String[] FLOWERS_SMALL = {"dandelion", "poppy", "blue_orchid", "allium", "azure_bluet", "red_tulip",
        "orange_tulip", "white_tulip", "pink_tulip", "oxeye_daisy", "cornflower", "lily_of_the_valley"};

    static {
        for (String w : WOODS) {
            for (String log : new String[] {w + "_log", "stripped_" + w + "_log", w + "_wood", "stripped_" + w + "_wood"})
                reg(log, pillar().sound(SoundType.WOOD).tag(LOGS));
            reg(w + "_planks", new Block().sound(SoundType.WOOD));
            reg(w + "_stairs", new StairBlock().sound(SoundType.WOOD));
            reg(w + "_slab", new SlabBlock().sound(SoundType.WOOD));
            reg(w + "_fence", new CrossCollisionBlock(false).sound(SoundType.WOOD));
            reg(w + "_door", door().sound(SoundType.WOOD));
            reg(w + "_trapdoor", trapdoor().sound(SoundType.WOOD));
            reg(w + "_button", button().sound(SoundType.WOOD));
            // Leaves lack the distance property, and their default full shape gives them sturdy
            // faces, whereas the game's leaves offer no support to torches and the like.
            reg(w + "_leaves", leaves());
            // Saplings have no growth stage property here, unlike the game's.
            if (!w.equals("mangrove")) reg(w + "_sapling", plant(SOIL).tag(SAPLINGS));
        }
        reg("azalea_leaves", leaves());
        reg("flowering_azalea_leaves", leaves());
        for (String f : FAMILIES) {
            String[] p = f.split(":");
            if (!BuiltInRegistries.BLOCK.containsKey(id(p[0]))) reg(p[0], new Block());
            if (p[2].contains("t")) reg(p[1] + "_stairs", new StairBlock());
            if (p[2].contains("s")) reg(p[1] + "_slab", new SlabBlock());
            if (p[2].contains("w")) reg(p[1] + "_wall", new WallBlock());
        }
        for (String b : PLAIN) reg(b, new Block());
        for (String b : PILLARS) reg(b, pillar());
        for (String b : new String[] {"coarse_dirt", "rooted_dirt", "moss_block", "mud"}) reg(b, new Block().soil().sound(SoundType.GRASS));
        // Farmland has no moisture property here, unlike the game's.
        reg("farmland", new Block().soil().shape(PART));
        reg("dirt_path", new Block().shape(PART));
        for (String b : new String[] {"sand", "red_sand", "terracotta"}) reg(b, new Block().sandy());
        for (String c : COLORS) {
            reg(c + "_wool", new Block().sound(SoundType.WOOL));
            reg(c + "_carpet", new Block().shape(PART).rule(BELOW).sound(SoundType.WOOL));
            reg(c + "_concrete", new Block());
            reg(c + "_concrete_powder", new Block());
            reg(c + "_terracotta", new Block().sandy());
            reg(c + "_stained_glass", new Block().sound(SoundType.GLASS));
            reg(c + "_stained_glass_pane", new CrossCollisionBlock(true).sound(SoundType.GLASS));
            reg(c + "_candle", new Block(CANDLES, LIT, WATERLOGGED).shape(PART).rule(FLOOR));
        }
        reg("glass", new Block().sound(SoundType.GLASS));
        reg("tinted_glass", new Block().sound(SoundType.GLASS));
        reg("glass_pane", new CrossCollisionBlock(true).sound(SoundType.GLASS));
        reg("iron_bars", new CrossCollisionBlock(true).sound(SoundType.METAL));
        reg("nether_brick_fence", new CrossCollisionBlock(false));
        reg("iron_door", door().sound(SoundType.METAL));
        reg("iron_trapdoor", trapdoor().sound(SoundType.METAL));
        reg("lantern", new Block(HANGING, WATERLOGGED).shape(PART).rule(HANG).sound(SoundType.METAL));
        reg("soul_lantern", new Block(HANGING, WATERLOGGED).shape(PART).rule(HANG).sound(SoundType.METAL));
        reg("chain", new Block(AXIS, WATERLOGGED).defaults(AXIS, Direction.Axis.Y).shape(PART).sound(SoundType.METAL));
        reg("torch", new Block().shape(NONE).rule(FLOOR).sound(SoundType.WOOD));
        reg("soul_torch", new Block().shape(NONE).rule(FLOOR).sound(SoundType.WOOD));
        reg("wall_torch", new Block(HORIZONTAL_FACING).shape(NONE).rule(BEHIND).sound(SoundType.WOOD));
        reg("soul_wall_torch", new Block(HORIZONTAL_FACING).shape(NONE).rule(BEHIND).sound(SoundType.WOOD));
        reg("ladder", new Block(HORIZONTAL_FACING, WATERLOGGED).shape(PART).rule(BEHIND).sound(SoundType.WOOD));
        reg("stone_button", button());
        reg("lever", button());
        // The chest lacks the game's type property for single and double chests.
        reg("chest", new Block(HORIZONTAL_FACING, WATERLOGGED).shape(PART).entity().sound(SoundType.WOOD));
        reg("barrel", new Block(FACING, OPEN).entity().sound(SoundType.WOOD));
        reg("furnace", new Block(HORIZONTAL_FACING, LIT).entity());
        reg("short_grass", plant(SOIL).replaceable().tag(REPLACEABLE_BY_TREES));
        reg("fern", plant(SOIL).replaceable().tag(REPLACEABLE_BY_TREES));
        reg("tall_grass", tall().replaceable().tag(REPLACEABLE_BY_TREES));
        reg("large_fern", tall().replaceable().tag(REPLACEABLE_BY_TREES));
        for (String f : FLOWERS_SMALL) reg(f, plant(SOIL).tag(FLOWERS));
        for (String f : new String[] {"sunflower", "lilac", "rose_bush", "peony"}) reg(f, tall().tag(FLOWERS));
        reg("pink_petals", new Block(HORIZONTAL_FACING).shape(NONE).rule(SOIL).sound(SoundType.GRASS).tag(FLOWERS));
        reg("dead_bush", plant(SAND).replaceable().tag(REPLACEABLE_BY_TREES));
        reg("brown_mushroom", plant(DARK));
        reg("red_mushroom", plant(DARK));
        reg("moss_carpet", new Block().shape(PART).rule(BELOW).sound(SoundType.GRASS));
        reg("leaf_litter", new Block(HORIZONTAL_FACING, SEGMENT_AMOUNT).shape(NONE).rule(FLOOR).replaceable()
                .sound(SoundType.GRASS).tag(REPLACEABLE_BY_TREES));
        reg("cobweb", new Block().shape(NONE).sound(SoundType.WOOL));
        reg("glow_lichen", new MultifaceBlock().tag(REPLACEABLE_BY_TREES));
        reg("sculk_vein", new MultifaceBlock());
        reg("cocoa", new CocoaBlock());
        // The game's pointed dripstone also has a thickness property and can hang from another
        // dripstone; here only a sturdy face holds it.
        reg("pointed_dripstone", new Block(VERTICAL_DIRECTION, WATERLOGGED).shape(PART).rule(DRIP));
    }

    private Blocks() {
    }

    /** Loads this class, registering every block. */
    public static void bootstrap() {
    }

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("minecraft", path);
    }

    private static Block reg(String path, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, id(path), block);
    }

    private static Block pillar() {
        return new Block(AXIS).defaults(AXIS, Direction.Axis.Y);
    }

    private static Block plant(Block.Rule rule) {
        return new Block().shape(NONE).rule(rule).sound(SoundType.GRASS);
    }

    private static Block tall() {
        return new Block(DOUBLE_BLOCK_HALF).shape(NONE).rule(TALL_PLANT).sound(SoundType.GRASS);
    }

    private static Block leaves() {
        return new Block(PERSISTENT, WATERLOGGED).sound(SoundType.GRASS).tag(LEAVES);
    }

    private static Block door() {
        return new Block(HORIZONTAL_FACING, DOUBLE_BLOCK_HALF, DOOR_HINGE, OPEN, POWERED).shape(PART).rule(DOOR);
    }

    private static Block trapdoor() {
        return new Block(HORIZONTAL_FACING, HALF, OPEN, POWERED, WATERLOGGED).shape(PART);
    }

    private static Block button() {
        return new Block(ATTACH_FACE, HORIZONTAL_FACING, POWERED).shape(NONE).rule(FACE);
    }
}
