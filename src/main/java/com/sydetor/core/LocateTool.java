/*
 * Finds the nearest structure or biome using the server level's own searches, starting from the
 * player's position. execute accepts exactly one of the two names and turns it into a lowercase
 * identifier. It then calls findNearestStructure or findClosestBiome3d on a ServerLevel taken from
 * the player context, and fails with a ToolException when no such level is available. A null
 * result becomes found=false with a note. Otherwise the answer gives x and z, y for biomes only,
 * and a compass bearing from the player. Names the registry does not know throw a ToolException
 * instead of returning found=false.
 */
package com.sydetor.core;

import com.google.gson.JsonObject;

import net.minecraft.core.BlockPos;

/**
 * Finds the nearest structure or biome, like the {@code /locate} command, and answers with its
 * coordinates and its direction from the player.
 */
final class LocateTool extends AbstractTool {

    /** Search radius for structures, in chunks. */
    static final int STRUCTURE_RADIUS = 64;

    /** Search radius for biomes, in blocks. */
    static final int BIOME_RADIUS = 1_600;

    LocateTool(ToolContext context) {
        // The description states the structure reach in blocks: 64 chunks times 16 is 1024.
        super(
                context,
                "locate",
                "Finds the nearest structure or biome around the player and gives its coordinates "
                        + "and how far and in which direction it is, like the /locate command: use "
                        + "it for 'next to the village', 'near the desert temple', 'in the forest', "
                        + "before map_area. Give 'structure' (village, mineshaft, shipwreck, "
                        + "ocean_ruin, stronghold, desert_pyramid, jungle_temple, swamp_hut, igloo, "
                        + "pillager_outpost, mansion, ocean_monument, ancient_city, trail_ruins, "
                        + "trial_chambers... a minecraft id with or without the namespace) or "
                        + "'biome' (plains, forest, desert, taiga, savanna, jungle, swamp, "
                        + "snowy_plains, cherry_grove, ocean... also an id). "
                        + "Structures are searched up to " + (STRUCTURE_RADIUS * 16)
                        + " blocks away, biomes up to " + BIOME_RADIUS
                        + ". Only worlds that already have the structure answer; it never "
                        + "builds anything.",
                "{\"type\":\"object\",\"properties\":{"
                        + "\"structure\":{\"type\":\"string\"},"
                        + "\"biome\":{\"type\":\"string\"}}}");
    }

    @Override
    protected String execute(JsonObject arguments) {
        // A missing name becomes an empty string, and a name of only spaces is stripped to empty,
        // so both count as not given.
        String structure = JsonArgs.getString(arguments, "structure", "").strip();
        String biome = JsonArgs.getString(arguments, "biome", "").strip();
        // Equal emptiness means neither or both were given; both cases are refused.
        if (structure.isEmpty() == biome.isEmpty()) {
            throw new ToolException("Give exactly one of 'structure' or 'biome'.");
        }
        PlayerContext player = context.currentContext();
        net.minecraft.server.level.ServerLevel level = player.serverLevel().orElseThrow(
                () -> new ToolException(
                        "locate needs the game's own server: it is not available on a server "
                                + "the mod is not installed on. Use map_area, or ask the player "
                                + "where it is."));
        // Used as the search origin and again for the bearing, so both refer to the same position.
        BlockPos from = player.position();

        JsonObject out = new JsonObject();
        BlockPos result;
        if (!structure.isEmpty()) {
            net.minecraft.resources.Identifier id = toIdentifier(structure);
            out.addProperty("structure", id.toString());
            result = findNearestStructure(level, id, from);
        } else {
            net.minecraft.resources.Identifier id = toIdentifier(biome);
            out.addProperty("biome", id.toString());
            net.minecraft.resources.ResourceKey<net.minecraft.world.level.biome.Biome> key =
                    net.minecraft.resources.ResourceKey.create(
                            net.minecraft.core.registries.Registries.BIOME, id);
            // A biome id unknown to the registry fails here with its own message, so an unknown
            // biome is not reported as merely absent.
            if (level.registryAccess().lookupOrThrow(net.minecraft.core.registries.Registries.BIOME)
                    .get(key).isEmpty()) {
                throw new ToolException("There is no biome '" + id
                        + "' in this version of Minecraft.");
            }
            // Samples every 32 blocks across and every 64 blocks up, out to the radius.
            com.mojang.datafixers.util.Pair<BlockPos, net.minecraft.core.Holder<
                    net.minecraft.world.level.biome.Biome>>
                    closest = level.findClosestBiome3d(holder -> holder.is(key), from,
                    BIOME_RADIUS, 32, 64);
            // findClosestBiome3d can return null when nothing matches within the radius; that
            // becomes the same null as a structure miss.
            result = closest == null ? null : closest.getFirst();
        }

        if (result == null) {
            out.addProperty("found", false);
            // The radius in the note matches the search that ran: 1600 for biomes, 1024 for
            // structures.
            out.addProperty("note", "None within "
                    + (structure.isEmpty() ? BIOME_RADIUS : STRUCTURE_RADIUS * 16)
                    + " blocks (or this world has none of it). "
                    + "Do not invent coordinates: ask the player, or build where they are looking.");
            return out.toString();
        }
        out.addProperty("found", true);
        out.addProperty("x", result.getX());
        out.addProperty("z", result.getZ());
        // Only the biome result's height is reported.
        if (!biome.isEmpty()) {
            out.addProperty("y", result.getY());
        }
        out.addProperty("from_player",
                CompassDirections.bearing(result.getX() - from.getX(), result.getZ() - from.getZ()));
        out.addProperty("note", "Only loaded ground can be mapped or built on: map_area shows it, "
                + "and builds may reach " + ChebyshevDistance.maxHeight() + " blocks from the player.");
        return out.toString();
    }

    /** Accepts {@code village}, {@code minecraft:village} or {@code Village}. */
    private static net.minecraft.resources.Identifier toIdentifier(String input) {
        // Lowercases and turns spaces into underscores, then adds the minecraft namespace when
        // none is given: "Desert Pyramid" becomes minecraft:desert_pyramid.
        String s = input.toLowerCase(java.util.Locale.ROOT).replace(' ', '_');
        net.minecraft.resources.Identifier id = net.minecraft.resources.Identifier.tryParse(
                s.contains(":") ? s : "minecraft:" + s);
        // tryParse gives null for text that is not a valid identifier, which is reported with the
        // input as typed.
        if (id == null) {
            throw new ToolException("'" + input + "' is not a valid name.");
        }
        return id;
    }

    /**
     * A name may be a single structure ({@code desert_pyramid}) or a structure tag
     * ({@code village}): the single structure is tried first, then the tag.
     */
    private static BlockPos findNearestStructure(net.minecraft.server.level.ServerLevel level,
                                                 net.minecraft.resources.Identifier id,
                                                 BlockPos from) {
        net.minecraft.core.Registry<net.minecraft.world.level.levelgen.structure.Structure>
                registry = level.registryAccess()
                .lookupOrThrow(net.minecraft.core.registries.Registries.STRUCTURE);
        java.util.Optional<net.minecraft.core.Holder.Reference<
                net.minecraft.world.level.levelgen.structure.Structure>>
                single = registry.get(net.minecraft.resources.ResourceKey.create(
                net.minecraft.core.registries.Registries.STRUCTURE, id));
        // An exact registry entry is searched on its own, wrapped in a one-element HolderSet.
        if (single.isPresent()) {
            return level.findNearestMapStructure(
                    net.minecraft.core.HolderSet.direct(single.get()),
                    from, STRUCTURE_RADIUS, false);
        }
        net.minecraft.tags.TagKey<net.minecraft.world.level.levelgen.structure.Structure> tag =
                net.minecraft.tags.TagKey.create(
                        net.minecraft.core.registries.Registries.STRUCTURE, id);
        // Reached only when no single structure has this id; the tag is searched only if the
        // registry has it.
        if (registry.get(tag).isPresent()) {
            return level.findNearestMapStructure(tag, from, STRUCTURE_RADIUS, false);
        }
        throw new ToolException("There is no structure '" + id
                + "' in this version of Minecraft (try village, mineshaft, desert_pyramid, "
                + "pillager_outpost, mansion, ocean_monument, ancient_city, stronghold...).");
    }
}
