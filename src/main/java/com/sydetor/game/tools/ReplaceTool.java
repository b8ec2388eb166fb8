/*
 * Replaces, inside a box given by two corners, every block that matches the 'from' pattern with a
 * block picked from a palette built from 'to' or 'palette'. The box, pattern and palette are all
 * parsed and checked before any world edit starts. Inside world.edit the tool first collects every
 * matching position, then charges the budget for that count, then writes. The palette is built
 * with the box's lowest and highest y, and each pick takes the block's own coordinates, so the
 * outcome depends only on position and the arguments.
 */
package com.sydetor.game.tools;

import com.sydetor.core.geometry.Box;
import com.sydetor.core.geometry.Palette;
import com.sydetor.game.BlockIds;
import com.sydetor.game.ToolException;
import com.sydetor.game.WorldSession;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

final class ReplaceTool extends GameTool {

    ReplaceTool(WorldSession world) {
        super(world, "replace",
                "Replaces every block matching 'from' with 'to' inside a box. 'from' may name only a "
              + "block (all its states match) or include properties (only those must match). 'to' is "
              + "one block, or give a 'palette' of mixed blocks to weather or vary what is there. "
              + "Only the replaced blocks count against the limit.",
                """
                {"type":"object","properties":{\
                "min":{"type":"object","properties":{"x":{"type":"integer"},"y":{"type":"integer"},"z":{"type":"integer"}},"required":["x","y","z"]},\
                "max":{"type":"object","properties":{"x":{"type":"integer"},"y":{"type":"integer"},"z":{"type":"integer"}},"required":["x","y","z"]},\
                "from":{"type":"string","description":"Block id with optional state, e.g. minecraft:stone or minecraft:oak_stairs[facing=north,half=bottom]"},\
                "to":{"type":"string","description":"Block id with optional state, e.g. minecraft:stone or minecraft:oak_stairs[facing=north,half=bottom]"},\
                "palette":{"type":"object","description":"Mixed blocks instead of one block, for natural-looking surfaces. mode 'random' (default) scatters the blocks by weight, like a wall of stone bricks with some cracked and mossy ones; 'gradient' goes from the first block at the bottom of the build to the last at the top, each taking a share of the height proportional to its weight (blend 0-1 mixes neighbours). scale 1-16 makes patches of that size (random only). seed changes the pattern. The pattern is fixed by position, so the same call always gives the same result.","properties":{"blocks":{"type":"array","minItems":1,"maxItems":32,"items":{"type":"object","properties":{"block":{"type":"string"},"weight":{"type":"number","description":"Relative share, default 1"}},"required":["block"]}},"mode":{"type":"string","enum":["random","gradient"]},"scale":{"type":"integer"},"blend":{"type":"number"},"seed":{"type":"integer"}},"required":["blocks"]}},\
                "required":["min","max","from"]}""");
    }

    @Override
    protected String run(JsonObject a) {
        Box box = Box.of(ToolArgs.vec(a, "min"), ToolArgs.vec(a, "max"));
        BlockIds.Pattern from = BlockIds.parse(ToolArgs.string(a, "from"));
        // The box's min and max y are handed over so the palette knows the vertical span it
        // covers.
        Palette<BlockState> palette = PaletteArgs.parse(a, "to", box.min().y(), box.max().y());

        // This limits the scan, not the edit: a 101 by 100 by 100 box (1,010,000 blocks) is
        // refused here even if only a few blocks would match, and the refusal comes before any
        // edit session opens.
        if (box.volume() > 1_000_000) {
            throw new ToolException("The area has " + box.volume() + " blocks; scan at most 1000000.");
        }
        return world.edit("replace", ed -> {
            ed.requireBox(box);
            // Match first, change second, so the limit is checked against every hit before any block changes.
            List<BlockPos> hits = new ArrayList<>();
            box.forEach(Box.Mode.SOLID, v -> {
                BlockPos p = ToolArgs.pos(v);
                if (from.matches(ed.get(p))) hits.add(p);
            });
            // check runs on the full hit count before consume charges it, so the whole batch is
            // measured against the limit as one unit.
            ed.budget().check(hits.size());
            ed.budget().consume(hits.size());
            // changed counts only the set calls that return true, so the reported number can be
            // lower than the hits charged to the budget.
            int changed = 0;
            for (BlockPos p : hits) {
                if (ed.set(p, palette.pick(p.getX(), p.getY(), p.getZ()))) changed++;
            }
            return "Replaced " + changed + " blocks" + PaletteArgs.describe(palette)
                    + ". Limit left: " + ed.budget().remaining() + ".";
        });
    }
}
