/*
 * Reads the blocks inside a box given by two corners and returns them as JSON text in one of three
 * forms. execute checks the box size against the cap for the chosen form before any block is read.
 * Only then does it read, inside context.query: world.prepare(box) runs first, and every read goes
 * through world.blockAt. A non-blank view sends the call to drawView. Otherwise layout chooses
 * between drawLayers, which builds letter grids through SliceProjection, and a palette of block
 * states sorted by count. Bad input never reaches the world and surfaces as a ToolException with a
 * readable message.
 */
package com.sydetor.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Reads back what is already in the world: a palette of the area, its layers as letter grids,
 * or a drawing of it as seen from one side or from above.
 */
final class InspectAreaTool extends AbstractTool {

    /** Cap for the palette mode. */
    static final int MAX_BLOCKS = 32_768;
    /** Cap when the area is returned as text layers. */
    static final int MAX_LAYOUT_BLOCKS = 6_000;
    /** Caps for the side and top views: blocks in the box, and cells in the drawing. */
    static final long MAX_VIEW_BLOCKS = 2_000_000;
    /**
     * Compared with columns times rows of the drawing, not with the box volume, which
     * MAX_VIEW_BLOCKS bounds separately.
     */
    static final int MAX_VIEW_CELLS = 14_000;
    /** Default number of layers looked at from the viewer's side. */
    static final int DEFAULT_DEPTH = 64;

    InspectAreaTool(ToolContext context) {
        // The description embeds the caps so the text the caller reads stays in step with the
        // checks in execute and drawView; the schema requires only min and max.
        super(
                context,
                "inspect_area",
                "Looks at what is in a box of the world. By default it returns a palette: "
                        + "each block (with its state) and how many there are (max "
                        + MAX_BLOCKS + " blocks). "
                        + "With layout=true it returns a picture instead: the box cut into layers "
                        + "(along axis y, x or z) as grids of letters with a legend of full block "
                        + "states (air is a dot), so you can check the shape of a roof, the "
                        + "orientation of stairs or a wall's openings (max " + MAX_LAYOUT_BLOCKS
                        + " blocks). Along y the layers go bottom to top; rows run north to south "
                        + "(z grows) and columns west to east (x grows). Along x or z the rows are "
                        + "heights from the top down. For a check, cut a thin slice (one block "
                        + "thick) through the part you care about; do not probe single blocks "
                        + "one by one. "
                        + "With view=north|south|east|west|top you get instead a flat drawing of "
                        + "the box as seen from that side (a facade, the roof profile) or from "
                        + "above (the plan), each cell being the first block met, air a dot, with "
                        + "a legend; use it to judge silhouette, symmetry, window rhythm and roof "
                        + "shape of what you built (max " + MAX_VIEW_CELLS + " cells and "
                        + MAX_VIEW_BLOCKS + " blocks).",
                "{\"type\":\"object\",\"properties\":{"
                        + "\"min\":{\"type\":\"object\",\"properties\":{\"x\":{\"type\":\"integer\"},"
                        + "\"y\":{\"type\":\"integer\"},\"z\":{\"type\":\"integer\"}},\"required\":[\"x\",\"y\",\"z\"]},"
                        + "\"max\":{\"type\":\"object\",\"properties\":{\"x\":{\"type\":\"integer\"},"
                        + "\"y\":{\"type\":\"integer\"},\"z\":{\"type\":\"integer\"}},\"required\":[\"x\",\"y\",\"z\"]},"
                        + "\"layout\":{\"type\":\"boolean\",\"description\":\"Return layered letter grids instead of a palette.\"},"
                        + "\"axis\":{\"type\":\"string\",\"enum\":[\"y\",\"x\",\"z\"],"
                        + "\"description\":\"With layout: the axis the box is cut along (default y).\"},"
                        + "\"view\":{\"type\":\"string\",\"enum\":[\"north\",\"south\",\"east\",\"west\",\"top\"],"
                        + "\"description\":\"Draw the box as seen from that side (the facade you would see standing"
                        + " there) or from above. Columns run left to right as that person sees them: west to"
                        + " east for south, east to west for north, north to south for west, south to north for"
                        + " east; rows go from the top down; for top the columns go west to east and the rows"
                        + " north to south. The answer states the exact ranges.\"},"
                        + "\"depth\":{\"type\":\"integer\",\"description\":\"With view: how many layers deep to look from the"
                        + " viewer's side (default 64). Use 1 to 3 to see only the facade or the roof surface"
                        + " and ignore what is behind or below.\"}},\"required\":[\"min\",\"max\"]}");
    }

    @Override
    protected String execute(JsonObject arguments) {
        BlockBox box = BlockBox.of(JsonArgs.getBlockCoord(arguments, "min"),
                JsonArgs.getBlockCoord(arguments, "max"));
        // A view given and not blank wins over layout and axis, which are then never read; depth
        // is read only on this path.
        String viewInput = JsonArgs.getString(arguments, "view", null);
        if (viewInput != null && !viewInput.isBlank()) {
            return drawView(box, viewInput, JsonArgs.getInt(arguments, "depth", DEFAULT_DEPTH));
        }
        boolean layout = JsonArgs.getBoolean(arguments, "layout", false);
        // Each mode has its own cap: a 20 by 20 by 20 box is 8000 blocks, so it passes as a
        // palette (32768) but is refused with layout (6000).
        int cap = layout ? MAX_LAYOUT_BLOCKS : MAX_BLOCKS;
        if (box.volume() > cap) {
            throw new ToolException("The area has " + box.volume() + " blocks; inspect at most "
                    + cap + (layout ? " with layout" : "") + " at a time. Use a smaller box"
                    + (layout ? " or a thinner slice" : "") + ".");
        }
        // Parsed whether or not layout is set, so an unknown axis is rejected in palette mode as
        // well.
        SliceProjection.Axis axis = parseAxis(JsonArgs.getString(arguments, "axis", "y"));

        return context.query("inspect", world -> {
            // Runs before any blockAt call in both the layout and the palette branch.
            world.prepare(box);
            if (layout) {
                return drawLayers(world, box, axis);
            }
            Map<BlockState, Integer> counts = new HashMap<>();
            // merge stores 1 the first time a state is seen and adds 1 on each later sighting, so
            // equal states share one entry.
            box.forEach(BlockBox.Mode.SOLID,
                    pos -> counts.merge(world.blockAt(JsonArgs.toBlockPos(pos)), 1, Integer::sum));

            // Sorts by count, highest first; subtraction cannot overflow because counts are
            // positive and no larger than the cap. Entries with equal counts keep HashMap order,
            // which is unspecified.
            List<Map.Entry<BlockState, Integer>> sorted = counts.entrySet().stream()
                    .sorted((a, b) -> b.getValue() - a.getValue())
                    .toList();
            JsonArray palette = new JsonArray();
            for (Map.Entry<BlockState, Integer> entry : sorted) {
                JsonObject row = new JsonObject();
                row.addProperty("block", BlockStates.describe(entry.getKey()));
                row.addProperty("count", entry.getValue());
                palette.add(row);
            }
            JsonObject out = new JsonObject();
            // Reports the box volume, whatever BlockBox.Mode.SOLID lets forEach visit.
            out.addProperty("blocks", box.volume());
            out.add("palette", palette);
            return out.toString();
        });
    }

    /** Draws the box from one side or from above, one character per cell. */
    private String drawView(BlockBox box, String viewInput, int depth) {
        ViewProjection.ViewSide side;
        try {
            // The parse message is rethrown as a ToolException so the caller sees it as a tool
            // error.
            side = ViewProjection.ViewSide.parse(viewInput);
        } catch (IllegalArgumentException e) {
            throw new ToolException(e.getMessage());
        }
        if (depth < 1) {
            throw new ToolException("depth must be at least 1.");
        }
        // Viewers on the east or west look along x, so the drawing spans the box across z (depth);
        // the other sides and the top span x (width). The top view's rows are z (depth), the side
        // views' rows are y (height). Example: 100 wide, 30 high, 20 deep gives 3000 cells from
        // the south and 2000 from the top.
        long columns = (side == ViewProjection.ViewSide.EAST || side == ViewProjection.ViewSide.WEST)
                ? box.depth() : box.width();
        long rows = side == ViewProjection.ViewSide.TOP ? box.depth() : box.height();
        // Products are taken in long so they cannot overflow before the comparison.
        if (box.volume() > MAX_VIEW_BLOCKS || columns * rows > MAX_VIEW_CELLS) {
            throw new ToolException("The view would be " + columns + " x " + rows + " cells over "
                    + box.volume() + " blocks; draw at most " + MAX_VIEW_CELLS + " cells and "
                    + MAX_VIEW_BLOCKS + " blocks at a time. Use a smaller box or draw it in parts.");
        }
        return context.query("inspect", world -> {
            world.prepare(box);
            // The volume check bounds each extent by 2,000,000, so the int casts hold. The
            // callback gets offsets from the min corner.
            ViewProjection.ViewResult result = ViewProjection.project(
                    (int) box.width(), (int) box.height(), (int) box.depth(), side, depth,
                    (dx, dy, dz) -> {
                        BlockState state = world.blockAt(new BlockPos(
                                box.min().x() + dx, box.min().y() + dy, box.min().z() + dz));
                        // Only the block id path is used, without namespace or state, so every
                        // state of one block shares one symbol.
                        return state.isAir() ? "air"
                                : BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath();
                    });
            JsonObject json = new JsonObject();
            json.addProperty("view", side.name().toLowerCase(Locale.ROOT));
            // Each range is written in the same order as the columns run in the picture for that
            // side.
            String columnRange = switch (side) {
                case NORTH -> "x " + box.max().x() + " down to " + box.min().x() + " (east to west)";
                case SOUTH, TOP -> "x " + box.min().x() + " to " + box.max().x() + " (west to east)";
                case EAST -> "z " + box.max().z() + " down to " + box.min().z() + " (south to north)";
                case WEST -> "z " + box.min().z() + " to " + box.max().z() + " (north to south)";
            };
            json.addProperty("columns", columnRange);
            json.addProperty("rows",
                    side == ViewProjection.ViewSide.TOP
                            ? "z " + box.min().z() + " to " + box.max().z() + " (north at the top)"
                            : "y " + box.max().y() + " down to " + box.min().y());
            JsonArray lines = new JsonArray();
            result.picture().forEach(lines::add);
            json.add("picture", lines);
            JsonObject key = new JsonObject();
            result.legend().forEach(key::addProperty);
            json.add("legend", key);
            // The note appears only when the projection folded some cells into #.
            if (result.rareCount() > 0) {
                json.addProperty("note", result.rareCount()
                        + " cells of rarer blocks are drawn as # (use a smaller box to see them).");
            }
            return json.toString();
        });
    }

    /**
     * Turns the parser's IllegalArgumentException into a ToolException, as drawView does for the
     * side.
     */
    private static SliceProjection.Axis parseAxis(String input) {
        try {
            return SliceProjection.Axis.parse(input);
        } catch (IllegalArgumentException e) {
            throw new ToolException(e.getMessage());
        }
    }

    /**
     * Unlike drawView, labels keep block state properties, so stairs facing different ways get
     * different letters.
     */
    private static String drawLayers(WorldReader world, BlockBox box, SliceProjection.Axis axis) {
        SliceProjection.SliceResult slice = SliceProjection.project(
                (int) box.width(), (int) box.height(), (int) box.depth(), axis,
                (dx, dy, dz) -> {
                    BlockState state = world.blockAt(new BlockPos(
                            box.min().x() + dx, box.min().y() + dy, box.min().z() + dz));
                    if (state.isAir()) {
                        return "air";
                    }
                    // The block id followed by the state's properties, if it has any.
                    String id = BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath();
                    String describe = BlockStates.describe(state);
                    // If the described text has a '[', everything from it onward is appended to
                    // the bare id; otherwise the label is the id alone.
                    int bracket = describe.indexOf('[');
                    return bracket < 0 ? id : id + describe.substring(bracket);
                });
        JsonObject json = new JsonObject();
        json.addProperty("axis", axis.name().toLowerCase(Locale.ROOT));
        JsonObject origin = new JsonObject();
        origin.addProperty("x", box.min().x());
        origin.addProperty("y", box.min().y());
        origin.addProperty("z", box.min().z());
        json.add("origin", origin);
        JsonArray layers = new JsonArray();
        for (SliceProjection.SliceLayer layer : slice.layers()) {
            JsonObject item = new JsonObject();
            // Layers are labelled in world coordinates, not offsets: with min y 64, the layer at
            // offset 2 is reported as "y": 66.
            int base = switch (axis) {
                case X -> box.min().x();
                case Y -> box.min().y();
                case Z -> box.min().z();
            };
            item.addProperty(axis.name().toLowerCase(java.util.Locale.ROOT), base + layer.offset());
            JsonArray rows = new JsonArray();
            layer.rows().forEach(rows::add);
            item.add("rows", rows);
            layers.add(item);
        }
        json.add("layers", layers);
        JsonObject key = new JsonObject();
        slice.legend().forEach(key::addProperty);
        json.add("legend", key);
        // Counted in blocks, while drawView counts cells.
        if (slice.rareCount() > 0) {
            json.addProperty("note", slice.rareCount()
                    + " blocks of rarer kinds are shown as # (use a smaller box to see them).");
        }
        return json.toString();
    }
}
