/*
 * Places a list of blocks given by the call, each at its own position with its own parsed state.
 * run parses and checks every entry first. Inside world.edit it then checks the budget and calls
 * ed.require for each position before consuming the budget and setting any block. The reply gives
 * how many blocks were listed and how many set calls reported a change.
 */
package com.sydetor.game.tools;

import com.sydetor.game.BlockIds;
import com.sydetor.game.ToolException;
import com.sydetor.game.WorldSession;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** Places individual blocks, each with its own position and full block-state string. */
final class PlaceBlocksTool extends GameTool {

  /**
   * Enforced twice: as maxItems in the schema and again in run.
   */
  static final int MAX_BLOCKS = 5_000;

  PlaceBlocksTool(WorldSession world) {
    super(world, "place_blocks",
        "Places individual blocks, each with its own position and block state "
        + "(stairs, doors, windows, torches, signs...). Up to " + MAX_BLOCKS
        + " per call. Prefer fill or shape for large volumes.",
        "{\"type\":\"object\",\"properties\":{\"blocks\":{\"type\":\"array\",\"maxItems\":" + MAX_BLOCKS + "," +
          "\"items\":{\"type\":\"object\",\"properties\":{" +
            "\"x\":{\"type\":\"integer\"},\"y\":{\"type\":\"integer\"}," +
            "\"z\":{\"type\":\"integer\"}," +
            "\"block\":{\"type\":\"string\",\"description\":\"Block id with optional state, e.g. minecraft:stone or minecraft:oak_stairs[facing=north,half=bottom]\"}" +
          "},\"required\":[\"x\",\"y\",\"z\",\"block\"]}}},\"required\":[\"blocks\"]}");
  }

  /**
   * One parsed entry: the target position and the state to set there.
   */
  private record Entry(BlockPos pos, BlockState state) {}

  @Override
  protected String run(JsonObject a) {
    JsonElement raw = a.get("blocks");
    if (raw == null || !raw.isJsonArray()) {
      throw new ToolException("Missing required argument 'blocks' (an array of {x,y,z,block}).");
    }
    JsonArray array = raw.getAsJsonArray();
    if (array.size() > MAX_BLOCKS) {
      throw new ToolException("Too many blocks in one call: " + array.size()
          + " (max " + MAX_BLOCKS + "). Split the call.");
    }

    // Every entry is parsed before the edit starts, so one bad entry rejects the whole call with
    // nothing placed.
    List<Entry> entries = new java.util.ArrayList<>(array.size());
    for (int i = 0; i < array.size(); i++) {
      if (!array.get(i).isJsonObject()) {
        throw new ToolException("blocks[" + i + "] must be an object {x,y,z,block}.");
      }
      JsonObject o = array.get(i).getAsJsonObject();
      BlockPos p = new BlockPos(
          ToolArgs.integer(o, "x", "blocks[" + i + "].x"),
          ToolArgs.integer(o, "y", "blocks[" + i + "].y"),
          ToolArgs.integer(o, "z", "blocks[" + i + "].z"));
      entries.add(new Entry(p, BlockIds.parseState(ToolArgs.string(o, "block"))));
    }

    return world.edit("place_blocks", ed -> {
      // check and every require run for the whole list before consume and the first set, so
      // anything they refuse is refused before any write.
      ed.budget().check(entries.size());
      for (Entry e : entries) {
        ed.require(e.pos());
      }
      // Charged for every listed block, including ones that stay unchanged and positions listed
      // twice.
      ed.budget().consume(entries.size());
      int changed = 0;
      for (Entry e : entries) {
        // Only set calls that return true raise changed; the reported placed count is always the
        // list size.
        if (ed.set(e.pos(), e.state())) {
          changed++;
        }
      }
      return "Placed " + entries.size() + " blocks (" + changed
          + " actually changed). Limit left: " + ed.budget().remaining() + ".";
    });
  }
}
