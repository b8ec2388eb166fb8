/*
 * Fills a box with one block or a palette, as a solid box, a hollow shell or an outline. Without
 * replace_only, every position in the chosen shape is charged and written. With replace_only, the
 * positions are first scanned for matching blocks, and only the matches are charged and written.
 * Both paths run inside a job handed to the context, which provides a sink for reads, writes,
 * reservation and the block limit.
 */
package com.sydetor.core;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** Fills a box of blocks, or replaces the matching blocks in it. */
final class FillTool extends AbstractTool {

    /** Most blocks scanned with replace_only or copied by clone in one call. */
    static final long MAX_VOLUME = 1_000_000;

    FillTool(ToolContext context) {
        super(context, "fill", """
                Fills a box of blocks between two corners (inclusive, in any order). \
                mode 'solid' fills everything, 'hollow' only the outer shell (walls, floor \
                and ceiling), 'outline' only the 12 edges. With 'replace_only' it changes \
                only the blocks matching that id. Give one 'block' or a 'palette' of mixed \
                blocks (textured walls, gradients). Counts against the block limit.""", """
                {"type":"object","properties":{\
                "min":{"type":"object","properties":{"x":{"type":"integer"},"y":{"type":"integer"},"z":{"type":"integer"}},"required":["x","y","z"]},\
                "max":{"type":"object","properties":{"x":{"type":"integer"},"y":{"type":"integer"},"z":{"type":"integer"}},"required":["x","y","z"]},\
                "block":{"type":"string","description":"Block id with optional state, e.g. minecraft:stone or minecraft:oak_stairs[facing=north,half=bottom]"},\
                "palette":{"type":"object","description":"Mixed blocks instead of one block, for natural-looking surfaces. mode 'random' (default) scatters the blocks by weight, like a wall of stone bricks with some cracked and mossy ones; 'gradient' goes from the first block at the bottom of the build to the last at the top, each taking a share of the height proportional to its weight (blend 0-1 mixes neighbours). scale 1-16 makes patches of that size (random only). seed changes the pattern. The pattern is fixed by position, so the same call always gives the same result.","properties":{\
                "blocks":{"type":"array","minItems":1,"maxItems":32,"items":{"type":"object","properties":{"block":{"type":"string"},"weight":{"type":"number","description":"Relative share, default 1"}},"required":["block"]}},\
                "mode":{"type":"string","enum":["random","gradient"]},"scale":{"type":"integer"},"blend":{"type":"number"},"seed":{"type":"integer"}},"required":["blocks"]},\
                "mode":{"type":"string","enum":["solid","hollow","outline"],"default":"solid"},\
                "replace_only":{"type":"string","description":"Only replace blocks matching this id (e.g. minecraft:air)."}},"required":["min","max"]}""");
    }

    @Override
    protected String execute(JsonObject args) {
        BlockBox box = BlockBox.of(JsonArgs.coord(args, "min"), JsonArgs.coord(args, "max"));
        // The box's Y range is passed to the palette builder along with the arguments.
        BlockPalette palette = BlockArgs.palette(args, "block", box.min().y(), box.max().y());
        BlockBox.Mode mode = parseMode(JsonArgs.stringOr(args, "mode", "solid"));
        String replaceOnly = JsonArgs.stringOr(args, "replace_only", null);
        // When replace_only is absent there is no filter, and the plain fill path below is used.
        var filter = replaceOnly == null ? null : BlockStates.parseMatcher(replaceOnly);

        return this.context.submit("fill", sink -> {
            if (filter == null) {
                // The charge is the shape's full volume, even for positions that already hold the
                // wanted block.
                long volume = box.volumeIn(mode);
                sink.limit().expect(volume);
                sink.reserve(box);
                sink.limit().commit(volume);
                // A one-element array lets the lambda increment the counter.
                int[] changed = {0};
                box.forEachIn(mode, c -> {
                    if (sink.setBlock(JsonArgs.toBlockPos(c), (BlockState) palette.blockAt(c.x(), c.y(), c.z()))) {
                        changed[0]++;
                    }
                });
                return "Filled " + volume + " blocks" + BlockArgs.describe(palette) + " (" + changed[0]
                        + " actually changed). Limit left: " + sink.limit().remaining() + ".";
            }
            // Scan first, so the count charged matches what gets replaced.
            if (box.volume() > MAX_VOLUME) {
                throw new ToolException("The area has " + box.volume()
                        + " blocks; scan at most " + MAX_VOLUME + " with replace_only.");
            }
            // The box is reserved before reading, and only positions whose current block matches
            // the filter are collected.
            sink.reserve(box);
            List<BlockPos> positions = new ArrayList<>();
            box.forEachIn(mode, c -> {
                BlockPos pos = JsonArgs.toBlockPos(c);
                if (filter.matches(sink.getBlock(pos))) {
                    positions.add(pos);
                }
            });
            // Only the matches are charged. For example, a 10×10×1 box holding 30 air blocks with
            // replace_only air is charged 30.
            sink.limit().expect(positions.size());
            sink.limit().commit(positions.size());
            int replaced = 0;
            for (BlockPos pos : positions) {
                if (sink.setBlock(pos, (BlockState) palette.blockAt(pos.getX(), pos.getY(), pos.getZ()))) {
                    replaced++;
                }
            }
            return "Replaced " + replaced + " blocks matching " + replaceOnly + BlockArgs.describe(palette)
                    + ". Limit left: " + sink.limit().remaining() + ".";
        });
    }

    /**
     * Matching ignores case because the text is upper-cased in the ROOT locale, so "Hollow"
     * becomes HOLLOW. An unknown name raises a ToolException that lists the three valid modes.
     */
    static BlockBox.Mode parseMode(String text) {
        try {
            return BlockBox.Mode.valueOf(text.toUpperCase(java.util.Locale.ROOT));
        } catch (IllegalArgumentException e) {
            throw new ToolException("Unknown mode '" + text + "'. Use solid, hollow or outline.");
        }
    }
}
