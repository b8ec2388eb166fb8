package com.sydetor.core.geometry;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

/**
 * Re-expresses a model's block coordinates in the user's own numbers. The model
 * plans in local space; shifting each tool call's positions by the recorded
 * origin puts the work where the user expects it.
 */
public final class LocalCoords {

    /** Fields of each tool that name a position, all offset by the origin. */
    private static final Map<String, List<String>> POINTS = Map.ofEntries(
            Map.entry("fill", List.of("min", "max")),
            Map.entry("replace", List.of("min", "max")),
            Map.entry("inspect_area", List.of("min", "max")),
            Map.entry("shape", List.of("center", "to")),
            Map.entry("clone", List.of("source_min", "source_max", "target")),
            Map.entry("flatten", List.of("min", "max")),
            Map.entry("roof", List.of("min", "max")),
            Map.entry("stairs", List.of("from", "center")),
            Map.entry("arch", List.of("from", "to")),
            Map.entry("scatter", List.of("min", "max")));

    private LocalCoords() {
    }

    /** Shifts a tool's call in place from the model's local frame into the user's. */
    public static void offset(String tool, JsonObject args, int dx, int dy, int dz) {
        // A zero origin changes nothing, so the whole call is skipped and nothing is validated.
        if (dx == 0 && dy == 0 && dz == 0) {
            return;
        }
        // An unknown tool has no point fields and gets only the special cases below.
        for (String key : POINTS.getOrDefault(tool, List.of())) {
            JsonElement p = args.get(key);
            // An absent or JSON-null field is skipped; any other value must be a point, or
            // movePoint throws.
            if (p != null && !p.isJsonNull()) {
                movePoint(key, p, dx, dy, dz);
            }
        }
        // flatten's "y" is a level on its own; it moves with the origin's height.
        if (tool.equals("flatten") && args.has("y")) {
            // Replaces the value with a plain integer; a non-integer y throws instead.
            args.addProperty("y", add(args.get("y"), dy, "y"));
        }
        // tree takes its positions at "at", an array of points.
        if (tool.equals("tree") && args.has("at") && args.get("at").isJsonArray()) {
            JsonArray at = args.getAsJsonArray("at");
            for (int i = 0; i < at.size(); i++) {
                // Entries that are not objects throw, unlike the place_blocks entries below.
                movePoint("at[" + i + "]", at.get(i), dx, dy, dz);
            }
        }
        // place_blocks lists its blocks as objects; other entries are left alone.
        if (tool.equals("place_blocks") && args.has("blocks") && args.get("blocks").isJsonArray()) {
            JsonArray blocks = args.getAsJsonArray("blocks");
            for (int i = 0; i < blocks.size(); i++) {
                if (blocks.get(i).isJsonObject()) {
                    movePoint("blocks[" + i + "]", blocks.get(i), dx, dy, dz);
                }
            }
        }
    }

    /**
     * Shifts one named point. Every coordinate must be present and a whole
     * number, so a missing one is reported instead of silently read as 0.
     */
    private static void movePoint(String name, JsonElement point, int dx, int dy, int dz) {
        if (!point.isJsonObject()) {
            throw new IllegalArgumentException("'" + name + "' must be an object with x, y and z.");
        }
        JsonObject o = point.getAsJsonObject();
        // All three coordinates are checked before any is written, so a bad z leaves the point
        // unchanged.
        int x = add(o.get("x"), dx, name + ".x");
        int y = add(o.get("y"), dy, name + ".y");
        int z = add(o.get("z"), dz, name + ".z");
        o.addProperty("x", x);
        o.addProperty("y", y);
        o.addProperty("z", z);
    }

    /**
     * Adds two whole numbers, refusing anything that is not one. A fractional
     * coordinate would otherwise be truncated toward zero later.
     */
    private static int add(JsonElement value, int delta, String path) {
        if (value == null || !value.isJsonPrimitive()
                || !value.getAsJsonPrimitive().isNumber()) {
            throw new IllegalArgumentException("'" + path + "' must be an integer.");
        }
        double d = value.getAsDouble();
        // The rint test rejects NaN and fractions; the bounds keep the int cast from clamping.
        if (d != Math.rint(d) || d > Integer.MAX_VALUE || d < Integer.MIN_VALUE) {
            throw new IllegalArgumentException(
                    "'" + path + "' must be an integer, got " + value.getAsString() + ".");
        }
        try {
            // An origin that pushes a coordinate past the int range is reported, not wrapped.
            return Math.addExact((int) d, delta);
        } catch (ArithmeticException e) {
            throw new IllegalArgumentException("'" + path + "' is out of range once the origin is applied.");
        }
    }
}
