/*
 * Turns an edit tool's arguments into a Palette of block states: either the one block under
 * singleKey or a palette object with weighted entries, a mode and an optional seed, scale or
 * blend. parse requires exactly one of the two and checks each entry and numeric field, naming the
 * JSON path in its errors. It rethrows IllegalArgumentException from the Palette factories as
 * ToolException. describe gives the suffix an edit tool appends to its report.
 */
package com.sydetor.game.tools;

import com.sydetor.core.geometry.Palette;
import com.sydetor.game.BlockIds;
import com.sydetor.game.ToolException;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.block.state.BlockState;

/**
 * Parses the "palette" object: a weighted list of block states plus a scatter mode (random
 * noise or a gradient over height). A single-block argument on the same call is the same as
 * a palette of one. The seed defaults to 0.
 */
final class PaletteArgs {

  private PaletteArgs() {}

  /**
   * minY and maxY are used only by the gradient mode.
   */
  static Palette<BlockState> parse(JsonObject a, String singleKey, int minY, int maxY) {
    JsonElement single = a.get(singleKey);
    JsonElement palette = a.get("palette");
    // A JSON null counts as absent, so a null single block next to a palette is accepted.
    boolean hasSingle = single != null && !single.isJsonNull();
    boolean hasPalette = palette != null && !palette.isJsonNull();

    if (hasSingle && hasPalette) {
      throw new ToolException("Give either '" + singleKey + "' or 'palette', not both.");
    }
    if (!hasSingle && !hasPalette) {
      throw new ToolException("Missing required argument '" + singleKey
          + "' (or 'palette' for mixed blocks).");
    }
    if (hasSingle) {
      return Palette.single(BlockIds.parseState(ToolArgs.string(a, singleKey)));
    }

    if (!palette.isJsonObject()) {
      throw new ToolException(
          "Argument 'palette' must be an object like {\"blocks\":"
          + "[{\"block\":\"minecraft:stone\",\"weight\":3}]}.");
    }
    JsonObject p = palette.getAsJsonObject();

    JsonElement raw = p.get("blocks");
    if (raw == null || !raw.isJsonArray() || raw.getAsJsonArray().isEmpty()) {
      throw new ToolException("palette.blocks must be a non-empty array of {block, weight}.");
    }
    JsonArray array = raw.getAsJsonArray();
    List<Palette.Entry<BlockState>> entries = new ArrayList<>(array.size());
    for (int i = 0; i < array.size(); i++) {
      JsonElement e = array.get(i);
      String where = "palette.blocks[" + i + "]";
      // A bare string is shorthand for that block with weight 1.
      if (e.isJsonPrimitive()) {
        entries.add(new Palette.Entry<>(BlockIds.parseState(e.getAsString()), 1.0));
      } else if (e.isJsonObject()) {
        JsonObject o = e.getAsJsonObject();
        // The weight stays 1 when the key is missing or null.
        double weight = 1;
        if (o.has("weight") && !o.get("weight").isJsonNull()) {
          // number refuses strings, so "3" is an error rather than weight 3.
          weight = number(o.get("weight"), where + ".weight");
        }
        entries.add(new Palette.Entry<>(
            BlockIds.parseState(ToolArgs.string(o, "block")), weight));
      } else {
        throw new ToolException(where + " must be an object {block, weight}.");
      }
    }

    String mode = ToolArgs.optString(p, "mode", "random");
    long seed = 0;
    if (p.has("seed") && !p.get("seed").isJsonNull()) {
      // The cast drops any fraction: 7.9 becomes seed 7.
      seed = (long) number(p.get("seed"), "palette.seed");
    }

    try {
      return switch (mode) {
        case "random" -> Palette.random(entries, ToolArgs.optInt(p, "scale", 1), seed);
        case "gradient" -> Palette.gradient(entries, minY, maxY,
            p.has("blend") && !p.get("blend").isJsonNull() ? number(p.get("blend"), "palette.blend") : 0.0,
            seed);
        default -> throw new ToolException("Unknown palette mode '" + mode
            + "'. Use random or gradient.");
      };
    } catch (IllegalArgumentException e) {
      throw new ToolException(e.getMessage());
    }
  }

  private static double number(JsonElement e, String path) {
    if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()) {
      return e.getAsDouble();
    }
    throw new ToolException("'" + path + "' must be a number.");
  }

  /** What an edit tool says about the palette it used: nothing for a single block. */
  static String describe(Palette<?> palette) {
    // Counts palette.values(), the entries the palette holds.
    return palette.isSingle() ? "" : " using a palette of " + palette.values().size() + " blocks";
  }
}
