/*
 * Draws a square top-down character map around the player or a given centre. execute checks the
 * radius and picks how many blocks one cell covers so a side never exceeds MAX_CELLS_PER_SIDE. It
 * prepares the columns of the whole square, then samples one column near the middle of each cell.
 * cellAt and symbolFor turn that column's top block into a character. MarkerFinder's markers, the
 * block the player looks at and the player are then laid on top. MapRenderer gets the grid, its
 * north-west corner, the cell size, the markers and a copy of LEGEND.
 */
package com.sydetor.core;

import com.google.gson.JsonObject;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Draws a top-down map of the ground around a point as text: one character per cell (water,
 * lava, sand, grass, stone...), north up, east to the right, with coordinates along the edges
 * and the player, what they look at and other markers on it.
 */
final class MapAreaTool extends AbstractTool {

    /** Default half-size of the map, in blocks. */
    static final int DEFAULT_RADIUS = 64;
    /**
     * Together with MAX_CELLS_PER_SIDE this sets the coarsest map: radius 160 spans 320 blocks,
     * drawn at 4 blocks per cell.
     */
    static final int MAX_RADIUS = 160;
    /** A map never has more cells than this on one side; bigger radii draw several blocks per cell. */
    static final int MAX_CELLS_PER_SIDE = 80;

    /**
     * A LinkedHashMap keeps the legend in insertion order; each call passes a copy, so whatever
     * MapRenderer does to its map stays out of this shared one.
     */
    private static final java.util.Map<Character, String> LEGEND = new java.util.LinkedHashMap<>();

    static {
        LEGEND.put('~', "water");
        LEGEND.put('L', "lava");
        LEGEND.put('n', "snow or ice");
        LEGEND.put('s', "sand");
        LEGEND.put('g', "grass or soil");
        LEGEND.put('S', "stone, gravel or ore");
        LEGEND.put('T', "trees");
        LEGEND.put('=', "path");
        LEGEND.put('B', "built or unusual blocks (planks, bricks, glass, wool, concrete...)");
        LEGEND.put('.', "not loaded");
    }

    MapAreaTool(ToolContext context) {
        super(
                context,
                "map_area",
                "A top-down map of the surroundings as text, to find places before building: one "
                        + "character per cell (water, lava, snow, sand, grass, stone, trees, "
                        + "paths, and 'B' for anything built), north up and east to the right, "
                        + "with coordinates along the edges and these marked on it: P the player, "
                        + "X the block they look at, @ the world's spawn, H their bed, D where "
                        + "they died, 1-5 their latest builds. "
                        + "Use it when the player says 'over there', 'next to the village', "
                        + "'by the lake', 'where the tower is' or 'between the two hills', and "
                        + "to choose a site. By default it covers "
                        + DEFAULT_RADIUS + " blocks around the player; radius goes up to "
                        + MAX_RADIUS + " (each cell then covers several blocks). "
                        + "Only loaded ground is shown ('.' is not loaded).",
                "{\"type\":\"object\",\"properties\":{"
                        + "\"center\":{\"type\":\"object\",\"description\":"
                        + "\"Default: the player.\",\"properties\":{"
                        + "\"x\":{\"type\":\"integer\"},\"z\":{\"type\":\"integer\"}},\"required\":[\"x\",\"z\"]},"
                        + "\"radius\":{\"type\":\"integer\","
                        + "\"description\":\"Blocks from the centre to each edge (default 64, max 160).\"}}}");
    }

    @Override
    protected String execute(JsonObject arguments) {
        PlayerContext player = context.currentContext();
        net.minecraft.world.level.LevelReader reader = player.reader();
        BlockPos playerPos = player.position();

        int centerX = playerPos.getX();
        int centerZ = playerPos.getZ();
        if (arguments.has("center") && !arguments.get("center").isJsonNull()) {
            JsonObject center = JsonArgs.getObject(arguments, "center");
            centerX = JsonArgs.getInt(center, "x", "center.x");
            centerZ = JsonArgs.getInt(center, "z", "center.z");
        }
        int radius = JsonArgs.getInt(arguments, "radius", DEFAULT_RADIUS);
        // The lower bound keeps every map at least 16 cells wide.
        if (radius < 8 || radius > MAX_RADIUS) {
            throw new ToolException("radius must be between 8 and " + MAX_RADIUS + ".");
        }
        // Ceiling of the span over 80, and at least 1: radius 64 gives (128 + 79) / 80 = 2 blocks
        // per cell, radius 160 gives 4, radius 40 gives 1.
        int blocksPerCell = Math.max(1, (2 * radius + MAX_CELLS_PER_SIDE - 1) / MAX_CELLS_PER_SIDE);
        // Also a ceiling, so the cells cover the whole span: radius 64 at 2 blocks per cell gives
        // 64 cells, radius 160 at 4 gives 80.
        int cellCount = (2 * radius + blocksPerCell - 1) / blocksPerCell;
        // The map covers minX to minX + cellCount * blocksPerCell - 1, so for radius 64 it runs
        // from the centre minus 64 to the centre plus 63.
        int minX = centerX - radius;
        int minZ = centerZ - radius;
        // centerX and centerZ may be reassigned above, so the lambda needs these final copies.
        final int mapCenterX = centerX;
        final int mapCenterZ = centerZ;

        return context.query("map", world -> {
            // Prepares the columns of the whole square before the cells are read.
            world.prepareColumns(BlockBox.of(
                    new BlockCoord(minX, reader.getMinY(), minZ),
                    new BlockCoord(minX + cellCount * blocksPerCell - 1, reader.getMinY(),
                            minZ + cellCount * blocksPerCell - 1)));
            char[][] rows = new char[cellCount][cellCount];
            for (int row = 0; row < cellCount; row++) {
                for (int col = 0; col < cellCount; col++) {
                    // Rows step along z and columns along x, which puts north at the top. The
                    // sample sits blocksPerCell / 2 into the cell: at 2 blocks per cell it is the
                    // second block.
                    rows[row][col] = cellAt(reader,
                            minX + col * blocksPerCell + blocksPerCell / 2,
                            minZ + row * blocksPerCell + blocksPerCell / 2);
                }
            }
            java.util.List<MapRenderer.MapLegendEntry> onMap = new java.util.ArrayList<>();
            for (MarkerFinder.Marker marker : MarkerFinder.find(context, player)) {
                onMap.add(new MapRenderer.MapLegendEntry(
                        marker.x(), marker.z(), marker.symbol(), marker.label()));
            }
            // Uses the same reach the build note in LocateTool quotes; only a block hit adds the X
            // marker.
            HitResult hit = player.raycast(ChebyshevDistance.maxHeight(), true);
            if (hit.getType() == HitResult.Type.BLOCK
                    && hit instanceof BlockHitResult blockHit) {
                onMap.add(new MapRenderer.MapLegendEntry(
                        blockHit.getBlockPos().getX(), blockHit.getBlockPos().getZ(),
                        'X', "the block the player looks at"));
            }
            // Added after the other markers, so the player is the last entry in the list.
            onMap.add(new MapRenderer.MapLegendEntry(
                    playerPos.getX(), playerPos.getZ(), 'P',
                    "the player, facing " + CompassDirections.of(player.facing()).label()));
            return MapRenderer.render(rows, minX, minZ, blocksPerCell, onMap,
                    new java.util.LinkedHashMap<>(LEGEND))
                    + "\nCentre of this map: x " + mapCenterX + ", z " + mapCenterZ
                    + ". The ground height of any spot comes from survey_terrain.";
        });
    }

    /**
     * The top block of one column, as a character; '.' where its chunk is not loaded or the
     * column is empty.
     */
    private static char cellAt(net.minecraft.world.level.LevelReader reader, int x, int z) {
        // floorDiv maps negative coordinates to the right chunk: x = -1 is chunk -1, where plain
        // division would give 0.
        if (!reader.hasChunk(Math.floorDiv(x, 16), Math.floorDiv(z, 16))) {
            return '.';
        }
        // The MOTION_BLOCKING height is the first y above the top such block, so subtracting 1
        // gives the block itself.
        int top = reader.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING,
                x, z) - 1;
        // A height at the world floor leaves top below getMinY, meaning the column has nothing to
        // draw.
        if (top < reader.getMinY()) {
            return '.';
        }
        return symbolFor(reader.getBlockState(new BlockPos(x, top, z)));
    }

    /** The character for one block (a block holding a fluid shows as that fluid). */
    static char symbolFor(BlockState state) {
        // Fluid is checked first, so a waterlogged block shows as water, not as the block.
        if (!state.getFluidState().isEmpty()) {
            return state.getFluidState().is(net.minecraft.tags.FluidTags.LAVA) ? 'L' : '~';
        }
        net.minecraft.resources.Identifier id =
                net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(state.getBlock());
        String path = id.getPath();
        // The tests run in order and use substring matches, so order decides overlaps: sandstone
        // hits the sand test and prints 's' before the stone list is reached, and packed_ice
        // prints 'n'.
        if (state.is(net.minecraft.tags.BlockTags.LOGS) || state.is(net.minecraft.tags.BlockTags.LEAVES)
                || path.endsWith("_mushroom_block")) {
            return 'T';
        }
        if (path.equals("dirt_path")) {
            return '=';
        }
        if (path.contains("snow") || path.contains("ice")) {
            return 'n';
        }
        if (path.contains("sand")) {
            return 's';
        }
        if (path.equals("grass_block") || path.equals("dirt") || path.equals("coarse_dirt")
                || path.equals("podzol") || path.equals("mycelium") || path.equals("rooted_dirt")
                || path.equals("moss_block") || path.equals("mud") || path.equals("clay")
                || path.equals("farmland")) {
            return 'g';
        }
        if (path.equals("stone") || path.equals("cobblestone") || path.equals("gravel")
                || path.equals("andesite") || path.equals("diorite") || path.equals("granite")
                || path.equals("tuff") || path.equals("calcite") || path.equals("bedrock")
                || path.contains("deepslate") || path.contains("_ore")
                || path.contains("terracotta") || path.equals("netherrack")
                || path.equals("end_stone") || path.contains("basalt") || path.equals("blackstone")
                || path.equals("dripstone_block") || path.equals("obsidian")
                || path.equals("magma_block")) {
            return 'S';
        }
        // Anything not matched above, natural or not, falls through to 'B'.
        return 'B';
    }
}
