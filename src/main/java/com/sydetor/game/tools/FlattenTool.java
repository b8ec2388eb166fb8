/*
 * Levels a footprint column by column. At height y each column gets the surface block. Non-air
 * blocks above are turned to air up to a top limit, and air, fluid or replaceable cells below are
 * filled down to a bottom limit or the first solid block. All changes are planned into two
 * parallel lists; then the budget is checked and consumed, and only then are the blocks set. The
 * vertical range is clamped to the world's height and, when the edit has a zone, to that zone.
 */
package com.sydetor.game.tools;

import com.sydetor.core.geometry.Box;
import com.sydetor.core.geometry.Vec3i;
import com.sydetor.game.BlockIds;
import com.sydetor.game.ToolException;
import com.sydetor.game.WorldSession;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

final class FlattenTool extends GameTool {

    /**
     * Caps the footprint in columns, x by z; the height of the area plays no part.
     */
    static final long MAX_COLUMNS = 10_000L;

    FlattenTool(WorldSession world) {
        super(world, "flatten",
                "Levels the ground under a footprint so a build sits on it instead of "
                        + "in a hill or over a hole. For every column between min and max "
                        + "(only their x and z matter) it puts the 'surface' block at height "
                        + "y, clears what is above it (hills, trees) up to clear_above "
                        + "blocks, and fills any hole below it with the 'fill' block until "
                        + "it reaches solid ground (at most fill_below blocks deep, so "
                        + "pillars follow the terrain). Use survey_terrain first to choose "
                        + "y. Changed blocks count against the block limit.",
                """
                        {"type":"object","properties":{"min":{"type":"object",\
                        "properties":{"x":{"type":"integer"},"y":{"type":"integer"},\
                        "z":{"type":"integer"}},"required":["x","y","z"]},\
                        "max":{"type":"object","properties":{"x":{"type":"integer"},\
                        "y":{"type":"integer"},"z":{"type":"integer"}},\
                        "required":["x","y","z"]},\
                        "y":{"type":"integer",\
                        "description":"The new ground level: the height of the top surface block."},\
                        "surface":{"type":"string",\
                        "description":"Block id with optional state, e.g. minecraft:stone or minecraft:oak_stairs[facing=north,half=bottom]"},\
                        "fill":{"type":"string",\
                        "description":"Block id with optional state, e.g. minecraft:stone or minecraft:oak_stairs[facing=north,half=bottom]"},\
                        "clear_above":{"type":"integer","default":32},\
                        "fill_below":{"type":"integer","default":16}},\
                        "required":["min","max","y"]}""");
    }

    @Override
    protected String run(JsonObject args) {
        Box area = Box.of(ToolArgs.vec(args, "min"), ToolArgs.vec(args, "max"));
        int y = ToolArgs.integer(args, "y", "y");
        BlockState surface = BlockIds.parseState(
                ToolArgs.optString(args, "surface", "minecraft:grass_block"));
        BlockState fill = BlockIds.parseState(
                ToolArgs.optString(args, "fill", "minecraft:dirt"));
        int clearAbove = ToolArgs.optInt(args, "clear_above", 32);
        int fillBelow = ToolArgs.optInt(args, "fill_below", 16);
        // A negative range would leave the matching loop below empty; it is rejected instead of
        // silently doing nothing.
        if (clearAbove < 0 || fillBelow < 0) {
            throw new ToolException("clear_above and fill_below must be 0 or more.");
        }
        // A 100 by 100 footprint gives exactly 10000 columns and is allowed; 100 by 101 is
        // refused.
        long columns = area.sizeX() * area.sizeZ();
        if (columns > MAX_COLUMNS) {
            throw new ToolException("The footprint has " + columns
                    + " columns; flatten at most " + MAX_COLUMNS + " at a time.");
        }
        // Only the single layer at height y is passed to requireBox; the y values given in min and
        // max are ignored.
        Box flat = new Box(new Vec3i(area.min().x(), y, area.min().z()),
                new Vec3i(area.max().x(), y, area.max().z()));

        return world.edit("flatten", ed -> {
            ed.requireBox(flat);
            // For y=70 with the default ranges, top is 102 and bottom is 54, unless the world's
            // height limits are closer.
            int top = Math.min(ed.level().getMaxY(), y + clearAbove);
            int bottom = Math.max(ed.level().getMinY(), y - fillBelow);
            // Within a zone, the cleared and filled ranges are cut to the zone's height, so
            // planned changes stay inside it.
            if (ed.zone().isPresent()) {
                top = Math.min(top, ed.zone().get().max().y());
                bottom = Math.max(bottom, ed.zone().get().min().y());
            }
            // Gather the changes column by column, so the budget can be
            // consumed before the first block is touched.
            List<BlockPos> positions = new ArrayList<>();
            List<BlockState> states = new ArrayList<>();
            long allowed = ed.budget().remaining();

            for (int x = area.min().x(); x <= area.max().x(); x++) {
                for (int z = area.min().z(); z <= area.max().z(); z++) {
                    BlockPos ground = new BlockPos(x, y, z);
                    // The surface is queued only when the ground cell doesn't already hold it, so
                    // an already level column plans nothing there.
                    if (ed.get(ground) != surface) {
                        positions.add(ground);
                        states.add(surface);
                    }
                    // Every non-air cell up to top is cleared, not just up to the first air, so
                    // overhangs and trees above a gap are removed too.
                    for (int yy = y + 1; yy <= top; yy++) {
                        BlockPos p = new BlockPos(x, yy, z);
                        if (!ed.get(p).isAir()) {
                            positions.add(p);
                            states.add(Blocks.AIR.defaultBlockState());
                        }
                    }
                    // Walking down from y-1, air, fluids and replaceable cells get the fill block,
                    // and the first other block ends the column. With y=64 and solid stone at 61,
                    // cells 63 and 62 are filled.
                    for (int yy = y - 1; yy >= bottom; yy--) {
                        BlockPos p = new BlockPos(x, yy, z);
                        BlockState s = ed.get(p);
                        // Stop at solid ground.
                        if (!s.isAir() && s.getFluidState().isEmpty() && !s.canBeReplaced()) {
                            break;
                        }
                        if (s != fill) {
                            positions.add(p);
                            states.add(fill);
                        }
                    }
                    // Checked after every column so an oversized footprint fails fast.
                    ed.budget().check(positions.size());
                }
            }
            // The final check and consume use the whole planned count, and the world is only
            // written after this point.
            ed.budget().check(positions.size());
            ed.budget().consume(positions.size());
            int changed = 0;
            for (int i = 0; i < positions.size(); i++) {
                if (ed.set(positions.get(i), states.get(i))) {
                    changed++;
                }
            }
            return "Flattened " + columns + " columns to y=" + y
                    + ": " + changed + " blocks changed. Limit left: "
                    + ed.budget().remaining() + ".";
        });
    }
}
