package com.sydetor.core.settings;

import com.sydetor.core.bridge.Models;
import com.sydetor.core.i18n.LanguageChoice;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;

/**
 * Persistence of {@link Settings}: one JSON file, lenient on read (unknown or malformed value → default,
 * per element; a broken file degrades to defaults), atomic on write. The in-memory instance
 * ({@link #inMemory()}) never touches disk.
 */
public final class SettingsStore implements SessionSettings {

    private final Path file;
    private final Consumer<Exception> onError;
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();
    private Settings current;

    private SettingsStore(Path file, Consumer<Exception> onError, Settings initial) {
        this.file = file;
        this.onError = onError;
        this.current = initial;
    }

    /** A store that parses and mutates but never touches disk. */
    public static SettingsStore inMemory() {
        return new SettingsStore(null, e -> { }, Settings.defaults());
    }

    /** Load the store from [file]: missing ⇒ defaults; malformed ⇒ defaults + error report. */
    public static SettingsStore load(Path file, Consumer<Exception> onError) {
        Settings initial = Settings.defaults();
        // Only a regular file is read; otherwise defaults stand with no error report.
        if (Files.isRegularFile(file)) {
            try {
                initial = SettingsStore.parse(Files.readString(file, StandardCharsets.UTF_8));
            } catch (IOException | RuntimeException e) {
                onError.accept(e);
            }
        }
        return new SettingsStore(file, onError, initial);
    }

    /** The current stored settings. */
    public synchronized Settings get() {
        return current;
    }

    /** Apply [change] to the stored settings, persist, and publish if anything changed. */
    public synchronized void update(UnaryOperator<Settings> change) {
        // Sanitizing before comparing means a change that clamps back to the current value counts
        // as no change and skips the write.
        Settings next = change.apply(current).sanitized();
        if (next.equals(current)) return;
        this.current = next;
        // Save runs before listeners, so listeners see the file already written; a failed write is
        // only reported and listeners still run.
        save();
        // Listeners run while this store's lock is held.
        for (Runnable r : listeners) r.run();
    }

    /** Register a change listener. */
    public void onChange(Runnable listener) {
        listeners.add(listener);
    }

    @Override public String model() { return get().model(); }
    @Override public void setModel(String modelId) { update(s -> s.withModel(modelId)); }
    @Override public Detail detail() { return get().detail(); }
    @Override public void setDetail(Detail detail) { update(s -> s.withDetail(detail)); }
    @Override public LanguageChoice language() { return get().language(); }
    @Override public void setLanguage(LanguageChoice language) { update(s -> s.withLanguage(language)); }
    @Override public int limit() { return get().limit(); }
    @Override public void setLimit(int blocks) { update(s -> s.withLimit(blocks)); }

    /** Parse stored JSON leniently — malformed elements fall back to their defaults. */
    static Settings parse(String text) {
        Settings d = Settings.defaults();
        // Malformed JSON throws here; load() catches it and reports, keeping defaults.
        JsonElement root = JsonParser.parseString(text);
        if (!root.isJsonObject()) return d;
        JsonObject o = root.getAsJsonObject();
        String model = string(o, "model");
        long limit = d.limit();
        JsonElement l = o.get("limit");
        if (l != null && l.isJsonPrimitive() && l.getAsJsonPrimitive().isNumber()) {
            // Read as long so a huge stored number cannot wrap before the range check.
            long v = l.getAsLong();
            // Unlike sanitized(), a stored value below 1 resets to the default 100000 rather than
            // clamping to 1.
            limit = v < 1 ? d.limit() : Math.min(v, 100_000);
        }
        // a stored model that is no longer known falls back to the default
        return new Settings(
                model != null && Models.isKnown(model) ? model : d.model(),
                Detail.parse(string(o, "detail")).orElse(d.detail()),
                LanguageChoice.parse(string(o, "language")).orElse(d.language()),
                (int) limit,
                bool(o, "sounds", d.sounds()),
                bool(o, "reduceMotion", d.reduceMotion()),
                bool(o, "toolDetails", d.toolDetails()),
                bool(o, "blur", d.blur()),
                bool(o, "animate", d.animate()),
                BuildSpeed.parse(string(o, "buildSpeed")).orElse(d.buildSpeed()));
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // Non-string values (numbers, objects) count as absent, so the field takes its default.
        return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() ? e.getAsString() : null;
    }

    /** A strict boolean value, or [def] when missing or not a boolean. */
    private static boolean bool(JsonObject o, String key, boolean def) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isBoolean() ? e.getAsBoolean() : def;
    }

    private void save() {
        if (file == null) return;
        try {
            JsonObject o = new JsonObject();
            // The version field is written but never read by parse().
            o.addProperty("version", 1);
            o.addProperty("model", current.model());
            o.addProperty("detail", current.detail().key());
            o.addProperty("language", current.language().key());
            o.addProperty("limit", current.limit());
            o.addProperty("sounds", current.sounds());
            o.addProperty("reduceMotion", current.reduceMotion());
            o.addProperty("toolDetails", current.toolDetails());
            o.addProperty("blur", current.blur());
            o.addProperty("animate", current.animate());
            // All enums are stored by their stable keys, which parse() accepts back.
            o.addProperty("buildSpeed", current.buildSpeed().key());
            AtomicFile.write(file, new GsonBuilder().setPrettyPrinting().create().toJson(o));
        } catch (IOException | RuntimeException e) {
            onError.accept(e);
        }
    }
}
