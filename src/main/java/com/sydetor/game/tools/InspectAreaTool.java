/*
 * Answers read-only questions about a box of the world in one of three forms chosen in run: a
 * palette of block states with counts, layered letter grids built by LayerMap, or a one-side
 * drawing built by Elevation. run checks the size limit for the chosen form before touching the
 * world. It then reads inside world.edit under the label "inspect", after calling
 * ed.requireBoxForReading for the box. The layout and view paths each pass LayerMap or Elevation a
 * sampler that turns box-local offsets into world positions by adding box.min(). Each then copies
 * the returned rows, legend and overflow count into JSON.
 */
package com.sydetor.game.tools;

import com.sydetor.core.geometry.Box;
import com.sydetor.core.geometry.Elevation;
import com.sydetor.core.geometry.LayerMap;
import com.sydetor.game.BlockIds;
import com.sydetor.game.ToolException;
import com.sydetor.game.WorldEditor;
import com.sydetor.game.WorldSession;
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
 * Summarizes an area: either as a palette (which blocks and how many) or as a {@link LayerMap}
 * (the same information drawn as layered letter grids, for reasoning about shape and orientation).
 */
final class InspectAreaTool extends GameTool {

  /** The palette summary stays cheap (counts only). The layout also caps the grid output it can produce. */
  static final int MAX_VOLUME = 32_768;
  /**
   * Over five times smaller than MAX_VOLUME, so a 20x20x20 box (8000 blocks) passes as a palette
   * but is refused with layout=true.
   */
  static final int MAX_LAYOUT_VOLUME = 6_000;

  /** A facade view: total volume walked, and cells (columns x rows) drawn. */
  static final long MAX_VIEW_VOLUME = 2_000_000;
  static final int MAX_VIEW_CELLS = 14_000;
  /**
   * Used when the call gives no depth; viewOf refuses any value below 1.
   */
  static final int DEFAULT_VIEW_DEPTH = 64;

  InspectAreaTool(WorldSession world) {
    super(world, "inspect_area",
        "Looks at what is in a box of the world. By default it returns a palette: each block "
        + "(with its state) and how many there are (max 32768 blocks). With layout=true it returns "
        + "a picture instead: the box cut into layers (along axis y, x or z) as grids of letters "
        + "with a legend of full block states (air is a dot), so you can check the shape of a roof, "
        + "the orientation of stairs or a wall's openings (max 6000 blocks). Along y the layers go "
        + "bottom to top; rows run north to south (z grows) and columns west to east (x grows). "
        + "Along x or z the rows are heights from the top down. For a check, cut a thin slice "
        + "(one block thick) through the part you care about; do not probe single blocks one by one. "
        + "With view=north|south|east|west|top you get instead a flat drawing of the box as seen "
        + "from that side (a facade, the roof profile) or from above (the plan), each cell being "
        + "the first block met, air a dot, with a legend; use it to judge silhouette, symmetry, "
        + "window rhythm and roof shape of what you built (max 14000 cells and 2000000 blocks).",
        """
        {"type":"object","properties":{\
        "min":{"type":"object","properties":{"x":{"type":"integer"},"y":{"type":"integer"},\
        "z":{"type":"integer"}},"required":["x","y","z"]},\
        "max":{"type":"object","properties":{"x":{"type":"integer"},"y":{"type":"integer"},\
        "z":{"type":"integer"}},"required":["x","y","z"]},\
        "layout":{"type":"boolean","description":"Return layered letter grids instead of a palette."},\
        "axis":{"type":"string","enum":["y","x","z"],"description":"With layout: the axis the box is cut along (default y)."},\
        "view":{"type":"string","enum":["north","south","east","west","top"],"description":"Draw the box as seen from that side (the facade you would see standing there) or from above. Columns run left to right as that person sees them: west to east for south, east to west for north, north to south for west, south to north for east; rows go from the top down; for top the columns go west to east and the rows north to south. The answer states the exact ranges."},\
        "depth":{"type":"integer","description":"With view: how many layers deep to look from the viewer's side (default 64). Use 1 to 3 to see only the facade or the roof surface and ignore what is behind or below."}},\
        "required":["min","max"]}""");
  }

  /**
   * Picks the form from the arguments: a non-blank view wins and ignores layout and axis;
   * otherwise layout picks the grids over the palette.
   */
  @Override
  protected String run(JsonObject args) {
    Box box = Box.of(ToolArgs.vec(args, "min"), ToolArgs.vec(args, "max"));

    String viewName = ToolArgs.optString(args, "view", null);
    // A blank string counts as no view, so the call falls through to the palette or the layout.
    if (viewName != null && !viewName.isBlank()) {
      return viewOf(box, viewName, ToolArgs.optInt(args, "depth", DEFAULT_VIEW_DEPTH));
    }

    boolean layout = ToolArgs.optBool(args, "layout", false);
    // The cap depends on the form: with layout a 30x20x10 box (6000 blocks) is just allowed, and
    // 30x20x11 (6600) is refused.
    int limit = layout ? MAX_LAYOUT_VOLUME : MAX_VOLUME;
    if (box.volume() > limit) {
      throw new ToolException("The area has " + box.volume() + " blocks; inspect at most " + limit
          + (layout ? " with layout" : "") + " at a time. Use a smaller box"
          + (layout ? " or a thinner slice" : "") + ".");
    }

    // Parsed before the edit even for a palette, so a bad axis name fails the call in both
    // non-view modes.
    LayerMap.Axis axis = parseAxis(ToolArgs.optString(args, "axis", "y"));

    return world.edit("inspect", ed -> {
      ed.requireBoxForReading(box);
      if (layout) {
        return layoutOf(ed, box, axis);
      }

      Map<BlockState, Integer> counts = new HashMap<>();
      // Each visited cell adds one to the count of its exact state, so stairs facing two ways give
      // two palette lines.
      box.forEach(Box.Mode.SOLID, v -> counts.merge(ed.get(ToolArgs.pos(v)), 1, Integer::sum));

      // Most common state first; the subtraction comparator cannot overflow because counts are
      // positive and bounded by MAX_VOLUME. Entries with equal counts come out in no fixed order.
      List<Map.Entry<BlockState, Integer>> sorted = counts.entrySet().stream()
          .sorted((a, b) -> b.getValue() - a.getValue())
          .toList();

      JsonArray palette = new JsonArray();
      for (var e : sorted) {
        JsonObject p = new JsonObject();
        p.addProperty("block", BlockIds.format(e.getKey()));
        p.addProperty("count", e.getValue());
        palette.add(p);
      }
      JsonObject o = new JsonObject();
      // The box volume, not the number of palette lines.
      o.addProperty("blocks", box.volume());
      o.add("palette", palette);
      return o.toString();
    });
  }

  /**
   * The same box drawn from one side ({@link Elevation}): empty space has depth, so the first
   * block met (top view: the topmost) answers "what is in sight".
   */
  private String viewOf(Box box, String viewName, int depth) {
    Elevation.View view;
    // A bad view name from Elevation.View.parse is rethrown as a ToolException with the same
    // message.
    try {
      view = Elevation.View.parse(viewName);
    } catch (IllegalArgumentException e) {
      throw new ToolException(e.getMessage());
    }
    // Checked here because the schema puts no lower bound on depth.
    if (depth < 1) {
      throw new ToolException("depth must be at least 1.");
    }
    // For a box 10 wide in x, 5 high and 8 deep in z: north or south gives 10 columns by 5 rows,
    // east or west 8 by 5, top 10 by 8. Both are long, so the product cannot overflow int.
    long columns = view == Elevation.View.EAST || view == Elevation.View.WEST
        ? box.sizeZ() : box.sizeX();
    long rows = view == Elevation.View.TOP ? box.sizeZ() : box.sizeY();
    // Both limits must hold; a thin but very long box can pass the volume limit and still be
    // refused for its cell count.
    if (box.volume() > MAX_VIEW_VOLUME || columns * rows > MAX_VIEW_CELLS) {
      throw new ToolException("The view would be " + columns + " x " + rows + " cells over "
          + box.volume() + " blocks; draw at most " + MAX_VIEW_CELLS + " cells and "
          + MAX_VIEW_VOLUME + " blocks at a time. Use a smaller box or draw it in parts.");
    }
    return world.edit("inspect", ed -> {
      ed.requireBoxForReading(box);
      // The int casts fit because each side is at most the volume, which is at most
      // MAX_VIEW_VOLUME.
      Elevation.Result r = Elevation.build(
          (int) box.sizeX(), (int) box.sizeY(), (int) box.sizeZ(), view, depth,
          (x, y, z) -> {
            BlockState s = ed.get(new BlockPos(
                box.min().x() + x, box.min().y() + y, box.min().z() + z));
            // View cells carry only the block path without state, so two states of one block share
            // a letter, unlike the layout.
            return s.isAir() ? "air" : BuiltInRegistries.BLOCK.getKey(s.getBlock()).getPath();
          });
      JsonObject o = new JsonObject();
      o.addProperty("view", view.name().toLowerCase(Locale.ROOT));
      // Each range is written in the order the columns appear left to right, so north and east
      // start from the max coordinate.
      o.addProperty("columns", switch (view) {
        case SOUTH, TOP -> "x " + box.min().x() + " to " + box.max().x() + " (west to east)";
        case NORTH -> "x " + box.max().x() + " down to " + box.min().x() + " (east to west)";
        case WEST -> "z " + box.min().z() + " to " + box.max().z() + " (north to south)";
        case EAST -> "z " + box.max().z() + " down to " + box.min().z() + " (south to north)";
      });
      // Side views list heights from the top down; the top view lists z starting at the north
      // edge.
      o.addProperty("rows", view == Elevation.View.TOP
          ? "z " + box.min().z() + " to " + box.max().z() + " (north at the top)"
          : "y " + box.max().y() + " down to " + box.min().y());
      JsonArray rowsJson = new JsonArray();
      r.rows().forEach(rowsJson::add);
      o.add("picture", rowsJson);
      JsonObject legend = new JsonObject();
      r.legend().forEach(legend::addProperty);
      o.add("legend", legend);
      // The note is added only when Elevation reports cells folded into #.
      if (r.overflow() > 0) {
        o.addProperty("note", r.overflow()
            + " cells of rarer blocks are drawn as # (use a smaller box to see them).");
      }
      return o.toString();
    });
  }

  /**
   * Turns LayerMap's IllegalArgumentException into a ToolException carrying the same message.
   */
  private static LayerMap.Axis parseAxis(String s) {
    try {
      return LayerMap.Axis.parse(s);
    } catch (IllegalArgumentException e) {
      throw new ToolException(e.getMessage());
    }
  }

  /**
   * The same box as layered letter grids: one grid per position along the axis, with real
   * world coordinates so a following build call can use what was read here. Block ids are
   * shown without their namespace.
   */
  private static String layoutOf(WorldEditor ed, Box box, LayerMap.Axis axis) {
    // int is enough because run has already capped the volume at MAX_LAYOUT_VOLUME.
    int sx = (int) box.sizeX();
    int sy = (int) box.sizeY();
    int sz = (int) box.sizeZ();

    LayerMap.Result r = LayerMap.build(sx, sy, sz, axis, (x, y, z) -> {
      BlockState s = ed.get(new BlockPos(
          box.min().x() + x, box.min().y() + y, box.min().z() + z));
      if (s.isAir()) {
        return "air";
      }
      // The path drops the namespace. Any bracketed state part of BlockIds.format is kept, so a
      // formatted "minecraft:oak_stairs[facing=north]" becomes "oak_stairs[facing=north]", and a
      // state with no bracket is just its path.
      String id = BuiltInRegistries.BLOCK.getKey(s.getBlock()).getPath();
      String full = BlockIds.format(s);
      int bracket = full.indexOf('[');
      return bracket < 0 ? id : id + full.substring(bracket);
    });

    JsonObject o = new JsonObject();
    o.addProperty("axis", axis.name().toLowerCase(Locale.ROOT));

    // The origin is box.min(), the world position of layer index 0, row 0 and column 0 in the
    // box-local coordinates the sampler used.
    JsonObject origin = new JsonObject();
    origin.addProperty("x", box.min().x());
    origin.addProperty("y", box.min().y());
    origin.addProperty("z", box.min().z());
    o.add("origin", origin);

    JsonArray layers = new JsonArray();
    for (LayerMap.Layer layer : r.layers()) {
      JsonObject l = new JsonObject();
      // With axis y and box.min().y() equal to 64, layer index 3 is reported as y 67.
      int base = switch (axis) {
        case X -> box.min().x();
        case Y -> box.min().y();
        case Z -> box.min().z();
      };
      // The real coordinate of this layer along its axis.
      l.addProperty(axis.name().toLowerCase(Locale.ROOT), base + layer.index());
      JsonArray rows = new JsonArray();
      layer.rows().forEach(rows::add);
      l.add("rows", rows);
      layers.add(l);
    }
    o.add("layers", layers);

    JsonObject legend = new JsonObject();
    r.legend().forEach(legend::addProperty);
    o.add("legend", legend);

    // Added only when LayerMap reports blocks folded into #.
    if (r.overflow() > 0) {
      o.addProperty("note", r.overflow()
          + " blocks of rarer kinds are shown as # (use a smaller box to see them).");
    }
    return o.toString();
  }
}
