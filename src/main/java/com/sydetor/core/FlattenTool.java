/*
 * Levels every column of a footprint to one ground height. Each column is planned first: the
 * surface block at y, air in place of anything non-air above up to the clear height, and the fill
 * block downward through air, fluid or replaceable blocks until solid ground or the fill depth is
 * reached. The planned positions and states are kept in two parallel lists. The total is charged
 * against the limit, and only then is anything written.
 */
package com.sydetor.core;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Levels a footprint: one new ground height, the surface block on top of every
 * column, what stood above is cleared, and holes below are filled down to solid ground.
 */
final class FlattenTool extends AbstractTool {

    /** Most columns flattened in one call. */
    static final long MAX_COLUMNS = 10_000;

    FlattenTool(ToolContext context) {
        super(context, "flatten", """
                Levels the ground under a footprint so a build sits on it instead of in a \
                hill or over a hole. For every column between min and max (only their x \
                and z matter) it puts the 'surface' block at height y, clears what is \
                above it (hills, trees) up to clear_above blocks, and fills any hole below \
                it with the 'fill' block until it reaches solid ground (at most fill_below \
                blocks deep, so pillars follow the terrain). Use survey_terrain first to \
                choose y. Changed blocks count against the block limit.""", """
                {"type":"object","properties":{\
                "min":{"type":"object","properties":{"x":{"type":"integer"},"y":{"type":"integer"},"z":{"type":"integer"}},"required":["x","y","z"]},\
                "max":{"type":"object","properties":{"x":{"type":"integer"},"y":{"type":"integer"},"z":{"type":"integer"}},"required":["x","y","z"]},\
                "y":{"type":"integer","description":"The new ground level: the height of the top surface block."},\
                "surface":{"type":"string","description":"Block id with optional state, e.g. minecraft:stone or minecraft:oak_stairs[facing=north,half=bottom]"},\
                "fill":{"type":"string","description":"Block id with optional state, e.g. minecraft:stone or minecraft:oak_stairs[facing=north,half=bottom]"},\
                "clear_above":{"type":"integer","default":32},\
                "fill_below":{"type":"integer","default":16}},\
                "required":["min","max","y"]}""");
    }

    @Override
    protected String execute(JsonObject args) {
        BlockBox box = BlockBox.of(JsonArgs.coord(args, "min"), JsonArgs.coord(args, "max"));
        int groundY = JsonArgs.requireInt(args, "y", "y");
        // The surface block defaults to grass and the fill block to dirt.
        BlockState surface = BlockStates.parseState(JsonArgs.stringOr(args, "surface", "minecraft:grass_block"));
        BlockState fill = BlockStates.parseState(JsonArgs.stringOr(args, "fill", "minecraft:dirt"));
        int clearAbove = JsonArgs.intOr(args, "clear_above", 32);
        int fillBelow = JsonArgs.intOr(args, "fill_below", 16);
        if (clearAbove < 0 || fillBelow < 0) {
            throw new ToolException("clear_above and fill_below must be 0 or more.");
        }
        // Only the x and z extent of min and max count. A 100×100 footprint is exactly 10,000
        // columns and passes, while 101×100 is rejected.
        long columns = box.sizeX() * box.sizeZ();
        if (columns > MAX_COLUMNS) {
            throw new ToolException("The footprint has " + columns + " columns; flatten at most "
                    + MAX_COLUMNS + " at a time.");
        }
        // The reserved area is the footprint at the new ground height.
        BlockBox area = new BlockBox(
                new BlockCoord(box.min().x(), groundY, box.min().z()),
                new BlockCoord(box.max().x(), groundY, box.max().z()));

        return this.context.submit("flatten", sink -> {
            // Only the ground layer of the footprint is reserved.
            sink.reserve(area);
            // The scan range is clamped to the level's height. With y=70 and the defaults it
            // covers 102 down to 54.
            int top = Math.min(sink.level().getMaxY(), groundY + clearAbove);
            int bottom = Math.max(sink.level().getMinY(), groundY - fillBelow);
            if (sink.bounds().isPresent()) {
                // Stay inside the Y span of the bounds.
                top = Math.min(top, sink.bounds().get().max().y());
                bottom = Math.max(bottom, sink.bounds().get().min().y());
            }
            List<BlockPos> positions = new ArrayList<>();
            List<BlockState> states = new ArrayList<>();
            long limitBefore = sink.limit().remaining();
            for (int x = box.min().x(); x <= box.max().x(); x++) {
                for (int z = box.min().z(); z <= box.max().z(); z++) {
                    // Plan the column, then check the limit before anything is written.
                    BlockPos ground = new BlockPos(x, groundY, z);
                    // A column whose ground block already has the surface state is not rewritten.
                    if (sink.getBlock(ground) != surface) {
                        positions.add(ground);
                        states.add(surface);
                    }
                    // Only non-air blocks are planned for clearing. The range runs from one above
                    // the ground up to and including top.
                    for (int y = groundY + 1; y <= top; y++) {
                        BlockPos pos = new BlockPos(x, y, z);
                        if (!sink.getBlock(pos).isAir()) {
                            positions.add(pos);
                            states.add(net.minecraft.world.level.block.Blocks.AIR.defaultBlockState());
                        }
                    }
                    for (int y = groundY - 1; y >= bottom; y--) {
                        BlockPos pos = new BlockPos(x, y, z);
                        BlockState below = sink.getBlock(pos);
                        // A block stops the downward fill only if it is not air, holds no fluid
                        // and cannot be replaced. Water, air and replaceable plants are filled
                        // over.
                        if (!below.isAir() && below.getFluidState().isEmpty() && !below.canBeReplaced()) {
                            break; // solid ground
                        }
                        // A block that already has the fill state is skipped, but the scan keeps
                        // going below it.
                        if (below != fill) {
                            positions.add(pos);
                            states.add(fill);
                        }
                    }
                    // The running total is checked after each column, while planning is still in
                    // progress and before any write.
                    sink.limit().expect(positions.size());
                }
            }
            // The final total is checked and charged once, and then the planned writes are made in
            // order.
            sink.limit().expect(positions.size());
            sink.limit().commit(positions.size());
            int changed = 0;
            for (int n = 0; n < positions.size(); n++) {
                if (sink.setBlock(positions.get(n), states.get(n))) {
                    changed++;
                }
            }
            return "Flattened " + columns + " columns to y=" + groundY + ": " + changed
                    + " blocks changed. Limit left: " + sink.limit().remaining() + ".";
        });
    }
}
