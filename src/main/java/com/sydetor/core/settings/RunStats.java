package com.sydetor.core.settings;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Measured build durations per {@code model+detail}. Only the newest runs ({@link #MAX_KEPT}) are kept,
 * and runs shorter than {@link #MIN_SECONDS} are rejected. Same lenient, malformed-tolerant style as
 * {@link SettingsStore}.
 */
public final class RunStats {

    /** Kept measurements per model+detail pair (the newest). */
    public static final int MAX_KEPT = 5;

    /** Runs shorter than this (seconds) are rejected. */
    public static final int MIN_SECONDS = 20;

    private final Path file;
    private final Consumer<Exception> onError;
    /**
     * Insertion-ordered so the saved file keeps keys in the order they were first recorded.
     */
    private final Map<String, List<Integer>> byKey = new LinkedHashMap<>();

    private RunStats(Path file, Consumer<Exception> onError) {
        this.file = file;
        this.onError = onError;
    }

    /** In-memory stats: fully functional, never touches disk. */
    public static RunStats inMemory() {
        return new RunStats(null, e -> { });
    }

    /** Load the stats from disk (lenient; malformed file → empty + error report, never throws). */
    public static RunStats load(Path file, Consumer<Exception> onError) {
        RunStats s = new RunStats(file, onError);
        if (Files.isRegularFile(file)) {
            try {
                JsonElement root = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8));
                if (root.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : root.getAsJsonObject().entrySet()) {
                        if (!e.getValue().isJsonArray()) continue;
                        List<Integer> kept = new ArrayList<>();
                        for (JsonElement v : e.getValue().getAsJsonArray()) {
                            if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber()) {
                                // Read as long so oversized values are rejected by the range check
                                // instead of overflowing the int cast.
                                long n = v.getAsLong();
                                // Stored values below MIN_SECONDS are discarded, keeping the same
                                // rule as record().
                                if (n >= MIN_SECONDS && n <= Integer.MAX_VALUE) kept.add((int) n);
                            }
                        }
                        // Keys with no valid values are dropped entirely; long arrays are trimmed
                        // to their last MAX_KEPT entries.
                        if (!kept.isEmpty()) s.byKey.put(e.getKey(), newest(kept));
                    }
                }
            } catch (IOException | RuntimeException e) {
                onError.accept(e);
            }
        }
        return s;
    }

    /** Record one measured run (runs under {@link #MIN_SECONDS} are rejected). */
    public synchronized void record(Detail detail, String model, int seconds) {
        if (seconds < MIN_SECONDS) return;
        // Copied because stored lists are immutable.
        List<Integer> list = new ArrayList<>(byKey.getOrDefault(key(detail, model), List.of()));
        list.add(seconds);
        byKey.put(key(detail, model), newest(list));
        save();
    }

    /** The recorded durations for this model+detail pair (oldest first). */
    public synchronized List<Integer> recent(Detail detail, String model) {
        return List.copyOf(byKey.getOrDefault(key(detail, model), List.of()));
    }

    private static List<Integer> newest(List<Integer> all) {
        // Keeps the tail: with 7 values, subList(2, 7) leaves the newest 5.
        return List.copyOf(all.subList(Math.max(0, all.size() - MAX_KEPT), all.size()));
    }

    private static String key(Detail detail, String model) {
        // Example: RAPIDE with model "m1" gives "rapide|m1"; a null model shares the key with an
        // empty one.
        return detail.key() + '|' + (model == null ? "" : model);
    }

    private void save() {
        if (file == null) return;
        try {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, List<Integer>> e : byKey.entrySet()) {
                JsonArray a = new JsonArray();
                e.getValue().forEach(a::add);
                o.add(e.getKey(), a);
            }
            AtomicFile.write(file, new Gson().toJson(o));
        } catch (IOException | RuntimeException e) {
            onError.accept(e);
        }
    }
}
