package com.sydetor.core.license;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sydetor.core.settings.AtomicFile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * The licence ledger on disk: the key, the device id, and when the server last said yes.
 *
 * <ul>
 *   <li>The device id is generated randomly <em>once</em> and kept, so it stays the same
 *       across restarts.</li>
 *   <li>Writes go to an owner-only temp file where the filesystem supports POSIX permissions,
 *       then replace the ledger with an atomic move, so a crash never leaves it half-written.</li>
 * </ul>
 *
 * Thread-safe. {@link #validatedAtMillis} is stamped whenever the server answers OK, on
 * activation or on a check.
 */
public final class LicenseStore {

    private final Path file;
    private final Consumer<Exception> onError;

    /**
     * Fields are guarded by this object's monitor; every public accessor and mutator is
     * synchronized.
     */
    private String device;
    private String key;
    private String plan;
    private Instant expiresAt;
    /**
     * Epoch milliseconds of the last OK; 0 means never, which is always far outside the grace
     * window.
     */
    private long validatedAt;
    private int maxDevices;
    /**
     * The last definitive refusal from the server, or {@code null}. Set by {@link #saveInvalid},
     * cleared by {@link #saveActivation}/{@link #forgetKey}.
     */
    private String invalid;

    private LicenseStore(Path file, Consumer<Exception> onError) {
        this.file = file;
        this.onError = onError;
    }

    /** Never throws and never hands back null: a broken ledger is reported and rewritten. */
    public static LicenseStore load(Path file, Consumer<Exception> onError) {
        LicenseStore s = new LicenseStore(file, onError);
        boolean needsSave = false;
        // A missing file is not an error; it is created by the save below.
        if (Files.isRegularFile(file)) {
            try {
                JsonElement root = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8));
                if (root.isJsonObject()) s.read(root.getAsJsonObject());
                // a JSON document that is neither an object nor `null` is damage and gets rewritten
                else if (!root.isJsonNull()) needsSave = true;
            } catch (IOException | RuntimeException damaged) {
                onError.accept(damaged); // reported once, here, then repaired below
                needsSave = true;
            }
        }
        // A missing or implausibly short device id is replaced with a fresh random one.
        if (s.device == null || s.device.length() < 32) {
            // Replacing the id makes the server see a new device, which uses another slot.
            s.device = UUID.randomUUID().toString() + UUID.randomUUID().toString().substring(0, 8);
            needsSave = true;
        }
        // Saving when the file is absent makes a first run create the ledger straight away.
        if (needsSave || !Files.exists(file)) s.save();
        return s;
    }

    /** Take one parsed document; unreadable fields read as absent. */
    private void read(JsonObject o) {

        this.device = string(o, "device");
        String k = string(o, "key");
        // A stored key is re-canonicalised; an invalid one is dropped along with everything tied
        // to it.
        this.key = k != null && LicenseKey.parse(k).isPresent() ? LicenseKey.parse(k).get() : null;
        this.plan = string(o, "plan");
        String end = string(o, "expiresAt");
        try {
            this.expiresAt = end == null ? null : Instant.parse(end);
        } catch (RuntimeException damaged) {
            this.expiresAt = null;
        }
        this.validatedAt = number(o, "validatedAt");
        // A non-integer number is truncated by getAsLong, and values beyond int wrap in the cast.
        this.maxDevices = (int) number(o, "maxDevices");
        this.invalid = string(o, "invalid");

        // Without a usable key, every claim about it is dropped.
        if (this.key == null) {
            this.plan = null;
            this.expiresAt = null;
            this.validatedAt = 0;
            this.invalid = null;
        }
    }

    /** A missing value, or a value of the wrong type, reads as absent. */
    private static String string(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()
                ? e.getAsString() : null;
    }

    private static long number(JsonObject o, String name) {
        JsonElement e = o.get(name);
        // Missing or non-numeric values read as 0, which puts validatedAt outside grace.
        return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()
                ? e.getAsLong() : 0;
    }

    public synchronized String deviceId() {
        return device;
    }
    public synchronized String key() {
        return key;
    }
    public synchronized String plan() {
        return plan;
    }
    public synchronized Instant expiresAt() {
        return expiresAt;
    }
    public synchronized long validatedAtMillis() {
        return validatedAt;
    }
    public synchronized int maxDevices() {
        return maxDevices;
    }
    /** The remembered reason the last check refused this key, or {@code null}. */
    public synchronized String invalidReason() {
        return invalid;
    }

    /** The server said yes: accept the key and restart the 7-day counter now. */
    public synchronized void saveActivation(
            String newKey, String newPlan, Instant expiresAt, long validatedAtMillis, int maxDevices) {
        this.key = newKey;
        this.plan = newPlan;
        this.expiresAt = expiresAt;
        this.validatedAt = validatedAtMillis;
        this.maxDevices = maxDevices;
        // Cleared together with the new stamp so a later transient failure cannot resurrect the
        // old refusal.
        this.invalid = null; // the server re-admitted this device: the old refusal is superseded
        save();
    }

    /**
     * Remember a definitive refusal from the server across restarts.
     *
     * @param reason {@link LicenseResult.Kind#name()} of the refusal.
     */
    public synchronized void saveInvalid(String reason) {
        // Changes only the refusal; the key and grace stamp stay, but unconfirmed() checks the
        // refusal first.
        this.invalid = reason;
        save();
    }

    /** Sign out: the key is gone, so is every claim made about it. (The server slot is freed by the caller.) */
    public synchronized void forgetKey() {
        this.key = null;
        this.plan = null;
        this.expiresAt = null;
        this.validatedAt = 0;
        this.maxDevices = 0;
        this.invalid = null;
        save();
    }

    private void save() {
        try {
            JsonObject o = new JsonObject();
            o.addProperty("device", device);
            // Without a key only the device id is written, matching read() dropping keyless
            // claims.
            if (key != null) {
                o.addProperty("key", key);
                // a field the store does not hold is left out, never written as null
                if (plan != null) o.addProperty("plan", plan);
                if (expiresAt != null) o.addProperty("expiresAt", expiresAt.toString());
                o.addProperty("validatedAt", validatedAt);
                o.addProperty("maxDevices", maxDevices);
                if (invalid != null) o.addProperty("invalid", invalid);
            }
            // A failed write leaves the in-memory state changed but the old file on disk.
            AtomicFile.write(file, new Gson().toJson(o));
        } catch (IOException | RuntimeException writeFailed) {
            // Write failures are reported through the callback instead of being thrown.
            onError.accept(writeFailed);
        }
    }
}
