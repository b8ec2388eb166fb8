/*
 * Looks block ids up in the game's block registry. Every registered id is ranked against the query
 * by BlockSearch.rank. When the query names a registered block exactly, that block's properties,
 * their allowed values and its default state are added too. The answer is a JSON object string
 * whose 'matches' array is always present, with a hint added when it is empty.
 */
package com.sydetor.game.tools;

import com.sydetor.core.geometry.BlockSearch;
import com.sydetor.game.BlockIds;
import com.sydetor.game.WorldSession;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

final class FindBlockTool extends GameTool {

    static final int MAX_RESULTS = 40;

    FindBlockTool(WorldSession world) {
        super(world, "find_block",
                "Looks up block ids in this version of Minecraft, so you never have to "
                        + "guess a name. Give a few letters (for example 'chain', "
                        + "'copper', 'oak stairs') and get the matching block ids in "
                        + "'matches', best first. If the query is an exact block id "
                        + "(with or without 'minecraft:'), the answer also has that "
                        + "block's properties and their allowed values (facing, half, "
                        + "shape, axis, waterlogged...) and its default state, so you can "
                        + "write valid states. Use it when a block name might have "
                        + "changed or when a tool reports an unknown block or property.",
                """
                        {"type":"object","properties":{"query":{"type":"string",\
                        "description":"A few letters of a block id, or an exact id."},\
                        "limit":{"type":"integer",\
                        "description":"Most ids to return (default 20, max 40)."}},\
                        "required":["query"]}""");
    }

    @Override
    protected String run(JsonObject args) {
        String query = ToolArgs.string(args, "query").strip();
        // Clamps the limit to 1..40: 0 or a negative value gives 1, 100 gives 40, and a missing
        // limit gives 20.
        int limit = Math.max(1, Math.min(MAX_RESULTS, ToolArgs.optInt(args, "limit", 20)));
        // Only a query without a colon is normalised, so 'Oak Stairs' becomes
        // minecraft:oak_stairs; a query with a colon is kept as typed. Ranking below still gets
        // the raw query.
        String id = query.contains(":") ? query
                : "minecraft:" + query.toLowerCase(Locale.ROOT).replace(' ', '_');

        List<String> all = new ArrayList<>();
        for (Identifier key : BuiltInRegistries.BLOCK.keySet()) {
            all.add(key.toString());
        }

        JsonObject o = new JsonObject();
        // tryParse gives null instead of throwing when the text isn't a valid identifier, which
        // just skips the exact-match details.
        Identifier exact = Identifier.tryParse(id);
        if (exact != null && BuiltInRegistries.BLOCK.containsKey(exact)) {
            describe(o, exact, BuiltInRegistries.BLOCK.getValue(exact));
        }

        JsonArray ids = new JsonArray();
        for (String hit : BlockSearch.rank(all, query, limit)) {
            ids.add(hit);
        }
        o.add("matches", ids);
        if (ids.isEmpty()) {
            o.addProperty("hint", "No block matches '" + query + "'. Try a shorter or different word.");
        }
        return o.toString();
    }

    private static void describe(JsonObject o, Identifier id, Block block) {
        o.addProperty("block", id.toString());
        JsonObject props = new JsonObject();
        for (Property<?> p : block.getStateDefinition().getProperties()) {
            JsonArray values = new JsonArray();
            for (Object v : p.getPossibleValues()) {
                // The raw casts let getName accept the value, which the wildcard type can't
                // express; it yields the value's name as written in block states.
                values.add(((Property) p).getName((Comparable) v));
            }
            props.add(p.getName(), values);
        }
        o.add("properties", props);
        o.addProperty("default", BlockIds.format(block.defaultBlockState()));
    }
}
