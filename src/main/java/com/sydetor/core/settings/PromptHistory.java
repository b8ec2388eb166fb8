package com.sydetor.core.settings;

import com.sydetor.core.license.LicenseKey;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * The recall ring of issued prompts, newest first, optionally persisted to a JSON file.
 * Same lenient, malformed-tolerant style as {@link SettingsStore}.
 */
public final class PromptHistory {

    /** Ring size. */
    public static final int MAX = 50;

    /** Longest kept prompt; longer ones are truncated. */
    public static final int MAX_LENGTH = 2_000;

    private final Path file;
    private final Consumer<Exception> onError;
    /**
     * Newest first; guarded by this instance's monitor in every public mutator and in recent().
     */
    private final List<String> prompts = new ArrayList<>();
    /**
     * Copy-on-write so listeners may register while a change is being published.
     */
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

    private PromptHistory(Path file, Consumer<Exception> onError) {
        this.file = file;
        this.onError = onError;
    }

    /** In-memory ring: behaves fully, never touches disk. */
    public static PromptHistory inMemory() {
        return new PromptHistory(null, e -> { });
    }

    /** Load the ring from disk (lenient; malformed file → empty + error report, never throws). */
    public static PromptHistory load(Path file, Consumer<Exception> onError) {
        PromptHistory h = new PromptHistory(file, onError);
        // A missing file is not an error: the ring simply starts empty and no report is made.
        if (Files.isRegularFile(file)) {
            try {
                JsonElement root = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8));
                if (root.isJsonArray()) {
                    for (JsonElement e : root.getAsJsonArray()) {
                        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
                            String s = e.getAsString().strip();
                            // The file is read as newest first, so duplicates keep their first
                            // (newest) position and entries past MAX are dropped.
                            if (!s.isEmpty() && !h.prompts.contains(s) && h.prompts.size() < MAX) {
                                h.prompts.add(s);
                            }
                        }
                    }
                }
            } catch (IOException | RuntimeException e) {
                onError.accept(e);
            }
        }
        return h;
    }

    /**
     * Record an issued prompt as newest (dedup: an existing equal prompt moves to the front).
     * Commands and typed license keys are never recorded.
     */
    public synchronized void add(String prompt) {
        if (prompt == null) return;
        String s = prompt.strip();
        // Slash commands and anything that looks like a typed license key are dropped before
        // storage, so they never reach the history file.
        if (s.isEmpty() || s.charAt(0) == '/' || LicenseKey.isTyped(s)) return;
        // Truncation happens before dedup, so two prompts sharing their first 2000 characters
        // collapse into one entry.
        if (s.length() > MAX_LENGTH) s = s.substring(0, MAX_LENGTH);
        // Removing the equal entry first moves it to the front instead of duplicating it.
        prompts.remove(s);
        prompts.add(0, s);
        while (prompts.size() > MAX) prompts.remove(prompts.size() - 1);
        changed();
    }

    /** The ring snapshot, newest first. */
    public synchronized List<String> recent() {
        return List.copyOf(prompts);
    }

    /** Empty the ring. */
    public synchronized void clear() {
        if (prompts.isEmpty()) return;
        prompts.clear();
        changed();
    }

    /** Register a change listener. */
    public void onChange(Runnable listener) {
        listeners.add(listener);
    }

    /**
     * Called with the lock held; listeners therefore run under it and should not block. A failed
     * write is reported, and listeners still run.
     */
    private void changed() {
        if (file != null) {
            try {
                JsonArray array = new JsonArray();
                prompts.forEach(array::add);
                AtomicFile.write(file, new Gson().toJson(array));
            } catch (IOException | RuntimeException e) {
                onError.accept(e);
            }
        }
        for (Runnable r : listeners) r.run();
    }
}
