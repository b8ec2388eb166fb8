/*
 * Turns one stdout line of the claude CLI's stream-json output into zero or more ClaudeEvent
 * values; ClaudeCliProvider calls parseLine for each line read and passes every returned event to
 * its sink. parseLine parses the JSON and switches on the top-level type, handing partial deltas
 * to streamEvent and message content to contentBlocks. All field reads go through the null-safe
 * accessors at the bottom. No state is kept, so each line is parsed on its own.
 */
package com.sydetor.core.bridge;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Pure, open-world parser for the claude CLI's stream-json lines. Malformed
 * and unknown lines degrade to {@link ClaudeEvent.Other} or an empty list —
 * the stream must keep flowing; nothing here retries or caps.
 *
 * <p>Dispatch is by the top-level {@code type}; text deltas arrive as
 * {@code type:"stream_event"} inner events ({@code content_block_delta} /
 * {@code text_delta}).
 */
public final class StreamJsonParser {

    private StreamJsonParser() {
    }

    public static List<ClaudeEvent> parseLine(String line) {
        // Null or blank lines produce no events at all, not an Other.
        if (line == null || line.isBlank()) return List.of();
        JsonObject o;
        try {
            JsonElement root = JsonParser.parseString(line);
            // Valid JSON that is not an object, such as an array or a bare number, is reported as
            // Other("invalid").
            if (!root.isJsonObject()) return List.of(new ClaudeEvent.Other("invalid"));
            o = root.getAsJsonObject();
        } catch (RuntimeException e) {
            return List.of(new ClaudeEvent.Other("invalid"));
        }
        // A type that is missing or is not a primitive (for example a nested object) makes str
        // return null, so the line counts as invalid.
        String type = str(o, "type");
        if (type == null) return List.of(new ClaudeEvent.Other("invalid"));

        // This second catch covers accessor failures: a non-numeric string in total_cost_usd makes
        // getAsDouble throw, and the whole line becomes Other("invalid").
        try {
            return switch (type) {
                // An init without session_id yields SessionInit with a null id, which the provider
                // skips when tracking the session.
                case "system" -> "init".equals(str(o, "subtype"))
                    ? List.of(new ClaudeEvent.SessionInit(str(o, "session_id"), str(o, "model")))
                    : List.of(new ClaudeEvent.Other("system"));

                case "stream_event" -> streamEvent(o);

                case "assistant" -> contentBlocks(o, false);
                case "user" -> contentBlocks(o, true);

                // Missing result text becomes "", and missing cost or duration becomes 0; the
                // duration is truncated by the cast, so 1234.9 becomes 1234.
                case "result" -> List.of(new ClaudeEvent.Result(
                    bool(o, "is_error"),
                    str(o, "result") == null ? "" : str(o, "result"),
                    str(o, "session_id"),
                    num(o, "total_cost_usd"),
                    (long) num(o, "duration_ms")));

                default -> List.of(new ClaudeEvent.Other(type));
            };
        } catch (RuntimeException e) {
            return List.of(new ClaudeEvent.Other("invalid"));
        }
    }

    /** {@code stream_event} wrapper around partial-message deltas. */
    private static List<ClaudeEvent> streamEvent(JsonObject o) {
        JsonObject ev = obj(o, "event");
        // Only a content_block_delta whose delta is a text_delta with text becomes TextDelta; any
        // other inner event collapses to Other("stream_event").
        if (ev == null || !"content_block_delta".equals(str(ev, "type"))) {
            return List.of(new ClaudeEvent.Other("stream_event"));
        }
        JsonObject delta = obj(ev, "delta");
        if (delta != null && "text_delta".equals(str(delta, "type")) && str(delta, "text") != null) {
            return List.of(new ClaudeEvent.TextDelta(str(delta, "text")));
        }
        return List.of(new ClaudeEvent.Other("stream_event"));
    }

    /** Walk assistant/user message content blocks. */
    private static List<ClaudeEvent> contentBlocks(JsonObject o, boolean user) {
        JsonObject msg = obj(o, "message");
        // A missing message or non-array content yields an empty list rather than Other.
        if (msg == null || !msg.has("content") || !msg.get("content").isJsonArray()) return List.of();
        List<ClaudeEvent> out = new ArrayList<>();
        for (JsonElement el : msg.getAsJsonArray("content")) {
            if (!el.isJsonObject()) continue;
            JsonObject b = el.getAsJsonObject();
            String bt = str(b, "type");
            // The user flag decides which block kinds count: assistant lines keep text and
            // tool_use blocks, user lines keep only tool_result, and all other blocks are dropped.
            if (!user && "text".equals(bt)) {
                out.add(new ClaudeEvent.AssistantText(str(b, "text")));
            } else if (!user && "tool_use".equals(bt)) {
                // The input is re-serialized as JSON text, and "{}" stands in when it is absent.
                out.add(new ClaudeEvent.ToolUse(str(b, "id"), str(b, "name"),
                    b.has("input") ? b.get("input").toString() : "{}"));
            } else if (user && "tool_result".equals(bt)) {
                out.add(new ClaudeEvent.ToolResult(str(b, "tool_use_id"), bool(b, "is_error"),
                    flatten(b.get("content"))));
            }
        }
        return out;
    }

    /** tool_result content may be a string or an array of {type:"text",text}. */
    private static String flatten(JsonElement c) {
        if (c == null || c.isJsonNull()) return "";
        if (c.isJsonPrimitive()) return c.getAsString();
        if (c.isJsonArray()) {
            StringBuilder sb = new StringBuilder();
            // Elements are kept only when they have a primitive text field, and their type is not
            // checked, so [{text:"a"},{type:"image"},{text:"b"}] gives "ab".
            for (JsonElement e : (JsonArray) c) {
                if (e.isJsonObject() && str(e.getAsJsonObject(), "text") != null) {
                    sb.append(str(e.getAsJsonObject(), "text"));
                }
            }
            return sb.toString();
        }
        // An object content falls back to its own JSON text.
        return c.toString();
    }

    // --- null-safe accessors ---

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        // A number primitive comes back in its string form.
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    private static boolean bool(JsonObject o, String k) {
        JsonElement e = o.get(k);
        // A string primitive counts as true only when it reads "true" in any case, and a number
        // gives false.
        return e != null && e.isJsonPrimitive() && e.getAsBoolean();
    }

    private static double num(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e != null && e.isJsonPrimitive() ? e.getAsDouble() : 0.0;
    }

    private static JsonObject obj(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }
}
