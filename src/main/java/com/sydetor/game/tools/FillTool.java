/*
 * Fills a box with one block or a palette, over the whole volume, its outer shell or its edges,
 * optionally only where the current block matches a pattern. Arguments are parsed before the edit
 * starts. Without a filter, the budget is charged for the shape's cell count, and each cell gets
 * the palette's pick for its coordinates. With a filter, the shape is scanned first and the
 * matching positions are collected; only those are charged and written.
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
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

final class FillTool extends GameTool {

    /**
     * Caps the box volume scanned in the replace_only path; the unfiltered path is bounded only by
     * the block budget.
     */
    static final long MAX_SCAN = 1_000_000L;

    FillTool(WorldSession world) {
        super(world, "fill",
                "Fills a box of blocks between two corners (inclusive, in any order). "
                        + "mode 'solid' fills everything, 'hollow' only the outer shell "
                        + "(walls, floor and ceiling), 'outline' only the 12 edges. With "
                        + "'replace_only' it changes only the blocks matching that id. Give "
                        + "one 'block' or a 'palette' of mixed blocks (textured walls, "
                        + "gradients). Counts against the block limit.",
                """
                        {"type":"object","properties":{"min":{"type":"object",\
                        "properties":{"x":{"type":"integer"},"y":{"type":"integer"},\
                        "z":{"type":"integer"}},"required":["x","y","z"]},\
                        "max":{"type":"object","properties":{"x":{"type":"integer"},\
                        "y":{"type":"integer"},"z":{"type":"integer"}},\
                        "required":["x","y","z"]},\
                        "block":{"type":"string",\
                        "description":"Block id with optional state, e.g. minecraft:stone or minecraft:oak_stairs[facing=north,half=bottom]"},\
                        "palette":{"type":"object",\
                        "description":"Mixed blocks instead of one block, for natural-looking surfaces. mode 'random' (default) scatters the blocks by weight, like a wall of stone bricks with some cracked and mossy ones; 'gradient' goes from the first block at the bottom of the build to the last at the top, each taking a share of the height proportional to its weight (blend 0-1 mixes neighbours). scale 1-16 makes patches of that size (random only). seed changes the pattern. The pattern is fixed by position, so the same call always gives the same result.",\
                        "properties":{"blocks":{"type":"array","minItems":1,"maxItems":32,\
                        "items":{"type":"object","properties":{"block":{"type":"string"},\
                        "weight":{"type":"number","description":"Relative share, default 1"}},\
                        "required":["block"]}},\
                        "mode":{"type":"string","enum":["random","gradient"]},\
                        "scale":{"type":"integer"},"blend":{"type":"number"},\
                        "seed":{"type":"integer"}},"required":["blocks"]},\
                        "mode":{"type":"string","enum":["solid","hollow","outline"],\
                        "default":"solid"},\
                        "replace_only":{"type":"string",\
                        "description":"Only replace blocks matching this id (e.g. minecraft:air)."}},\
                        "required":["min","max"]}""");
    }

    @Override
    protected String run(JsonObject args) {
        Box box = Box.of(ToolArgs.vec(args, "min"), ToolArgs.vec(args, "max"));
        // The parser gets the box's lowest and highest y, in line with the gradient the schema
        // describes, which runs from the bottom of the build to its top.
        Palette<BlockState> palette = PaletteArgs.parse(args, "block", box.min().y(), box.max().y());
        Box.Mode mode = parseMode(ToolArgs.optString(args, "mode", "solid"));
        String only = ToolArgs.optString(args, "replace_only", null);
        // With no replace_only the filter stays null, and that null selects the unfiltered path
        // inside the edit.
        BlockIds.Pattern filter = only == null ? null : BlockIds.parse(only);

        return world.edit("fill", ed -> {
            if (filter == null) {
                long n = box.count(mode);
                // The budget check, box requirement and consumption all come before the first set,
                // so a refusal writes nothing. The full shape count is charged even for cells that
                // already hold the picked block.
                ed.budget().check(n);
                ed.requireBox(box);
                ed.budget().consume(n);
                // One-element array because the lambda can't assign a captured local.
                int[] changed = {0};
                box.forEach(mode, v -> {
                    // Picks by absolute coordinates, so repeating the same call gives the same
                    // pattern.
                    if (ed.set(ToolArgs.pos(v), palette.pick(v.x(), v.y(), v.z()))) {
                        changed[0]++;
                    }
                });
                return "Filled " + n + " blocks" + PaletteArgs.describe(palette)
                        + " (" + changed[0] + " actually changed). Limit left: "
                        + ed.budget().remaining() + ".";
            }
            // The cap uses the full volume, not the shape's count, so a hollow or outline scan of
            // a large box is refused too.
            if (box.volume() > MAX_SCAN) {
                throw new ToolException("The area has " + box.volume()
                        + " blocks; scan at most " + MAX_SCAN + " with replace_only.");
            }
            ed.requireBox(box);
            // Matches are gathered before any write. That way the budget is charged for the hit
            // count up front, and the scan sees only the original blocks.
            List<BlockPos> hits = new ArrayList<>();
            box.forEach(mode, v -> {
                BlockPos p = ToolArgs.pos(v);
                if (filter.matches(ed.get(p))) {
                    hits.add(p);
                }
            });
            ed.budget().check(hits.size());
            ed.budget().consume(hits.size());
            int changed = 0;
            for (BlockPos p : hits) {
                if (ed.set(p, palette.pick(p.getX(), p.getY(), p.getZ()))) {
                    changed++;
                }
            }
            // Reports the blocks that actually changed, though the budget was charged for every
            // hit.
            return "Replaced " + changed + " blocks matching " + only + PaletteArgs.describe(palette)
                    + ". Limit left: " + ed.budget().remaining() + ".";
        });
    }

    /**
     * Upper-cases with Locale.ROOT so the lookup ignores case and doesn't depend on the default
     * locale; any name that isn't a Box.Mode constant becomes a ToolException.
     */
    static Box.Mode parseMode(String s) {
        try {
            return Box.Mode.valueOf(s.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            throw new ToolException("Unknown mode '" + s + "'. Use solid, hollow or outline.");
        }
    }
}
