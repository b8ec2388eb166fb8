package com.sydetor.core.license;

import java.time.Duration;
import java.time.Instant;
import java.util.function.LongSupplier;

/**
 * The mod's relationship with the licence: a state the UI draws and the run gate reads, backed
 * by a server, a clock and a stored ledger.
 *
 * <p>A check that fails transiently (NETWORK, SERVER, RATE_LIMITED) proves nothing, so a licence
 * confirmed within {@link #GRACE} stays usable as {@code OFFLINE_GRACE}. A definitive refusal
 * (for example REVOKED or INVALID_KEY) takes the state down immediately and is remembered across
 * restarts through {@link LicenseStore#saveInvalid}, until a later OK or a sign-out clears it.
 */
public final class LicenseService implements LicenseGate {

    /** How long after the last confirmed answer an unreachable server is tolerated. */
    public static final Duration GRACE = Duration.ofDays(7);

    /** How often a valid licence is re-checked with the server. */
    public static final Duration RECHECK = Duration.ofHours(1);

    /** How soon a pending check, or a refusal caused by a transient failure, is retried. */
    public static final Duration RETRY = Duration.ofSeconds(15);

    private final LicenseClient client;
    private final LicenseStore store;
    private final LongSupplier clock;
    private final String label;
    private final Object lock = new Object();

    /**
     * Volatile so state() can read it without the lock; every write happens while holding the
     * lock.
     */
    private volatile LicenseState state;
    /** when the server was last called — success or failure */
    private long lastAttempt;

    public LicenseService(LicenseClient client, LicenseStore store, LongSupplier clock, String deviceLabel) {
        this.client = client;
        this.store = store;
        this.clock = clock;
        this.label = deviceLabel;
        this.state = restored();
    }

    @Override
    public LicenseState state() {
        return state;
    }
    @Override
    public LicenseState ready() {
        synchronized (lock) {
            // The switch covers every Status, so a new status will not compile until a staleness
            // rule is chosen for it.
            long since = clock.getAsLong() - lastAttempt;
            // A pending check retries quickly; a confirmed standing re-validates at the hourly cadence.
            boolean stale = switch (state.status()) {
                case CHECKING -> since > RETRY.toMillis();
                // A refusal is only re-asked when it came from a transient failure.
                case INVALID -> isTransient(state.reason())
                        && since > RETRY.toMillis();
                case VALID, OFFLINE_GRACE -> since > RECHECK.toMillis();
                case UNLICENSED -> false;
            };
            // Runs under the lock, so concurrent ready() calls make one server request, not
            // several.
            if (stale) refreshLocked();
            return state;
        }
    }

    @Override
    public LicenseResult activate(String raw) {
        final String key = LicenseKey.parse(raw).orElse(null);
        // A malformed key is rejected locally, before lastAttempt is stamped or a request is
        // spent.
        if (key == null) return LicenseResult.refused(LicenseResult.Kind.INVALID_KEY, 0);
        synchronized (lock) {
            lastAttempt = clock.getAsLong();
            LicenseResult r = client.activate(key, store.deviceId(), label);
            if (r.kind() == LicenseResult.Kind.OK) {
                // Replacing one licence with another frees this device's slot on the old one.
                String old = store.key();
                accept(key, r);
                // The old slot is released only after the new key has been saved; a failed release
                // leaves the new licence in place.
                if (old != null && !old.equals(key)) client.release(old, store.deviceId());
            }
            return r;
        }
    }

    /** Re-check with the server now. */
    public void refresh() {
        synchronized (lock) {
            refreshLocked();
        }
    }

    private void refreshLocked() {
        String key = store.key();
        if (key == null) {
            state = LicenseState.unlicensed();
            return;
        }
        Instant end = store.expiresAt();
        // An expiry at or before now is final locally; no request is sent and no refusal is saved.
        if (end != null && !end.isAfter(Instant.ofEpochMilli(clock.getAsLong()))) {
            state = LicenseState.invalid(LicenseResult.Kind.EXPIRED, LicenseKey.hint(key));
            return;
        }
        lastAttempt = clock.getAsLong();
        LicenseResult r = client.check(key, store.deviceId());
        if (r.kind() == LicenseResult.Kind.OK) {
            accept(key, r);
            return;
        }
        if (isTransient(r.kind())) {
            // Unreachable server / rate limited: no ledger is stamped, so the 7-day window keeps counting.
            state = unconfirmed(key, r.kind());
            return;
        }
        // A definitive "no": save the reason so a restart can still deny it while the server is
        // unreachable. accept() on a later OK clears it.
        store.saveInvalid(r.kind().name());
        state = LicenseState.invalid(r.kind(), LicenseKey.hint(key));
    }

    @Override
    public LicenseResult release() {
        synchronized (lock) {
            String key = store.key();
            LicenseResult r = key == null
                    ? LicenseResult.ok(null, null, 0, 0)
                    : client.release(key, store.deviceId());
            // The key is forgotten even if the server release fails, so signing out always works
            // locally.
            store.forgetKey();
            state = LicenseState.unlicensed();
            return r;
        }
    }

    private void accept(String key, LicenseResult r) {
        // Stamping the clock time here restarts the grace window and clears any saved refusal.
        store.saveActivation(key, r.plan(), r.expiresAt(), clock.getAsLong(), r.maxDevices());
        state = LicenseState.valid(r.plan(), r.expiresAt(), LicenseKey.hint(key), r.maxDevices());
    }

    /** Only a failure that proves nothing gets to ride out the grace window. */
    private static boolean isTransient(LicenseResult.Kind kind) {
        return kind == LicenseResult.Kind.NETWORK || kind == LicenseResult.Kind.SERVER
                || kind == LicenseResult.Kind.RATE_LIMITED;
    }

    /**
     * An unproven answer says nothing about this device. A remembered refusal keeps denying; a
     * licence confirmed within the grace window stays open; anything else is denied.
     */
    private LicenseState unconfirmed(String key, LicenseResult.Kind why) {
        String stopped = store.invalidReason();
        if (stopped != null) return LicenseState.invalid(reason(stopped), LicenseKey.hint(key));
        // A negative age (clock set back) counts as outside the window, not inside it.
        long age = clock.getAsLong() - store.validatedAtMillis();
        // Grace is inclusive: exactly 7 days after the last OK is still open.
        if (age >= 0 && age <= GRACE.toMillis()) {
            return LicenseState.grace(store.plan(), store.expiresAt(), LicenseKey.hint(key), store.maxDevices());
        }
        return LicenseState.invalid(why, LicenseKey.hint(key));
    }

    /** The state handed over at startup, before anyone has called the server this session. */
    private LicenseState restored() {
        String key = store.key();
        if (key == null) return LicenseState.unlicensed();
        String hint = LicenseKey.hint(key);
        // A remembered "invalid" blocks immediately and holds across restarts.
        if (store.invalidReason() != null) {
            return LicenseState.invalid(reason(store.invalidReason()), hint);
        }
        final long now = clock.getAsLong();
        // An expired key is decided locally, without asking the server.
        if (store.expiresAt() != null && !store.expiresAt().isAfter(Instant.ofEpochMilli(now))) {
            return LicenseState.invalid(LicenseResult.Kind.EXPIRED, hint);
        }
        long age = now - store.validatedAtMillis();
        // Within 7 days, e.g. 3 days after the last OK, startup shows VALID; the first ready()
        // re-checks because lastAttempt is 0.
        if (age >= 0 && age <= GRACE.toMillis()) {
            // Trusted from the stored ledger; a missing ledger keeps 0, which is out of grace.
            return LicenseState.valid(
                    store.plan(), store.expiresAt(), hint, store.maxDevices());
        }
        // Past the 7-day window there is no proof, so the next gate re-checks with the server.
        return LicenseState.checking(
                store.plan(), store.expiresAt(), hint, store.maxDevices());
    }

    /** Unknown names are unknown, not forgiven. */
    private static LicenseResult.Kind reason(String name) {
        try {
            // Saved reasons are enum names written by saveInvalid; anything else on disk becomes
            // UNKNOWN.
            return LicenseResult.Kind.valueOf(name);
        } catch (IllegalArgumentException notOurs) {
            return LicenseResult.Kind.UNKNOWN;
        }
    }
}
