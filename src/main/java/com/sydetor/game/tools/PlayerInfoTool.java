/*
 * Builds a JSON snapshot of the session's player and their surroundings, reading from the player
 * and their level without writing anything. It reports block position, facing, rotation,
 * dimension, biome, the block under the crosshair, held item, clock and daylight, the level's
 * height range and the session's block limit. When the session has a zone, that is added too.
 */
package com.sydetor.game.tools;

import com.sydetor.game.BlockIds;
import com.sydetor.game.WorldSession;
import com.google.gson.JsonObject;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/** Lets the agent look around: position, biome, time, and what it is facing. Read-only. */
final class PlayerInfoTool extends GameTool {

  /**
   * Takes no arguments; the schema forbids any property.
   */
  PlayerInfoTool(WorldSession world) {
    super(world, "player_info",
        "Returns where the player is and what they are looking at: position, facing, "
        + "dimension, the biome (choose materials and trees that suit it), the block in the "
        + "crosshair (up to 64 blocks away), the item in hand, time of day, the world's build "
        + "height and the block limit per build. Call this first, before building.",
        "{\"type\":\"object\",\"properties\":{},\"additionalProperties\":false}");
  }

  @Override
  protected String run(JsonObject args) {
    ServerPlayer p = world.player();
    ServerLevel level = p.level();

    JsonObject o = new JsonObject();
    o.addProperty("player", p.getName().getString());

    BlockPos feet = p.blockPosition();
    JsonObject pos = new JsonObject();
    pos.addProperty("x", feet.getX());
    pos.addProperty("y", feet.getY());
    pos.addProperty("z", feet.getZ());
    o.add("position", pos);

    o.addProperty("facing", p.getDirection().getName());
    // Rounded to one decimal: 123.456 becomes round(1234.56) = 1235, then 123.5.
    o.addProperty("yaw", Math.round(p.getYRot() * 10.0) / 10.0);
    o.addProperty("pitch", Math.round(p.getXRot() * 10.0) / 10.0);
    o.addProperty("dimension", level.dimension().identifier().toString());
    // Falls back to "unknown" when the biome holder has no registry key.
    o.addProperty("biome", level.getBiome(feet).unwrapKey()
        .map(key -> key.identifier().toString()).orElse("unknown"));

    // The ray reaches 64 blocks; looking_at is added only for a block hit, so a miss leaves the
    // key out.
    HitResult hit = p.pick(64, 1, false);
    if (hit.getType() == HitResult.Type.BLOCK && hit instanceof BlockHitResult bhr) {
      JsonObject look = new JsonObject();
      look.addProperty("x", bhr.getBlockPos().getX());
      look.addProperty("y", bhr.getBlockPos().getY());
      look.addProperty("z", bhr.getBlockPos().getZ());
      look.addProperty("block", BlockIds.format(level.getBlockState(bhr.getBlockPos())));
      look.addProperty("face", bhr.getDirection().getName());
      o.add("looking_at", look);
    }

    ItemStack held = p.getMainHandItem();
    // An empty hand adds no held_item key.
    if (!held.isEmpty()) {
      o.addProperty("held_item", BuiltInRegistries.ITEM.getKey(held.getItem()).toString());
    }

    JsonObject time = new JsonObject();
    time.addProperty("clock_ticks", level.getOverworldClockTime());
    time.addProperty("is_day", level.isBrightOutside());
    o.add("time", time);

    JsonObject w = new JsonObject();
    w.addProperty("min_y", level.getMinY());
    w.addProperty("max_y", level.getMaxY());
    o.add("world", w);

    o.addProperty("build_limit", world.limit());

    // The zone block appears only when the session has a zone; size is given beside min and max.
    world.zone().ifPresent(z -> {
      JsonObject zone = new JsonObject();
      zone.add("min", xyz(z.min().x(), z.min().y(), z.min().z()));
      zone.add("max", xyz(z.max().x(), z.max().y(), z.max().z()));
      zone.add("size", xyz(z.sizeX(), z.sizeY(), z.sizeZ()));
      // The dimension line is added only when the zone set names one.
      if (world.zones().dimension() != null) {
        zone.addProperty("dimension", world.zones().dimension());
      }
      zone.addProperty("rule", "Build only inside this zone; every tool refuses to write outside it.");
      o.add("zone", zone);
    });
    return o.toString();
  }

  /**
   * Builds an {x, y, z} object for the zone's min, max and size.
   */
  private static JsonObject xyz(int x, int y, int z) {
    JsonObject v = new JsonObject();
    v.addProperty("x", x);
    v.addProperty("y", y);
    v.addProperty("z", z);
    return v;
  }
}
