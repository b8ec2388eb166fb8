/*
 * Answers block-name lookups against the game's block registry. All registered ids are handed to
 * IdMatcher with the raw query to rank the matches. If the query, normalised to an id, names a
 * registered block, the answer also has that block's properties, their allowed values and its
 * default state. The result is returned as a JSON string.
 */
package com.sydetor.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

/** Looks up block ids, and for an exact id its properties and default state. */
final class FindBlockTool extends AbstractTool {

    /** Caps the answer size. */
    static final int MAX_LIMIT = 40;

    FindBlockTool(ToolContext context) {
        super(context, "find_block", """
                Looks up block ids in this version of Minecraft, so you never have to guess \
                a name. Give a few letters (for example 'chain', 'copper', 'oak stairs') \
                and get the matching block ids in 'matches', best first. If the query is an \
                exact block id (with or without 'minecraft:'), the answer also has that \
                block's properties and their allowed values (facing, half, shape, axis, \
                waterlogged...) and its default state, so you can write valid states. Use it \
                when a block name might have changed or when a tool reports an unknown \
                block or property.""", """
                {"type":"object","properties":{\
                "query":{"type":"string","description":"A few letters of a block id, or an exact id."},\
                "limit":{"type":"integer","description":"Most ids to return (default 20, max 40)."}},\
                "required":["query"]}""");
    }

    @Override
    protected String execute(JsonObject args) {
        String query = JsonArgs.requireString(args, "query").strip();
        // The limit is clamped to 1..MAX_LIMIT, so 0 becomes 1 and 100 becomes 40.
        int limit = Math.max(1, Math.min(MAX_LIMIT, JsonArgs.intOr(args, "limit", 20)));
        // A query without a colon is lower-cased, its spaces become underscores and the minecraft
        // namespace is added, so "Oak Stairs" becomes "minecraft:oak_stairs". A query with a colon
        // is used exactly as given.
        String asId = query.contains(":") ? query : "minecraft:" + query.toLowerCase(java.util.Locale.ROOT).replace(' ', '_');

        List<String> names = new ArrayList<>();
        for (Identifier id : BuiltInRegistries.BLOCK.keySet()) {
            names.add(id.toString());
        }
        JsonObject result = new JsonObject();
        // tryParse returns null for text that is not a valid id. In that case only the matches are
        // returned.
        Identifier exact = Identifier.tryParse(asId);
        if (exact != null && BuiltInRegistries.BLOCK.containsKey(exact)) {
            Block block = BuiltInRegistries.BLOCK.getValue(exact);
            describeBlock(result, exact, block);
        }
        JsonArray matches = new JsonArray();
        // The matcher gets the stripped query, not the normalised id.
        for (String name : IdMatcher.match(names, query, limit)) {
            matches.add(name);
        }
        result.add("matches", matches);
        // A hint is added only when nothing matched.
        if (matches.isEmpty()) {
            result.addProperty("hint", "No block matches '" + query + "'. Try a shorter or different word.");
        }
        return result.toString();
    }

    private static void describeBlock(JsonObject result, Identifier id, Block block) {
        result.addProperty("block", id.toString());
        JsonObject properties = new JsonObject();
        for (Property<?> property : block.getStateDefinition().getProperties()) {
            JsonArray values = new JsonArray();
            for (Comparable<?> value : property.getPossibleValues()) {
                // getName expects a value of the property's own type parameter, and cast() bridges
                // the wildcard.
                values.add(property.getName(cast(value)));
            }
            properties.add(property.getName(), values);
        }
        result.add("properties", properties);
        result.addProperty("default", BlockStates.toText(block.defaultBlockState()));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> T cast(Comparable<?> value) {
        return (T) value;
    }
}
