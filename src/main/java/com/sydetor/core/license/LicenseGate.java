package com.sydetor.core.license;

/**
 * What the mod is allowed to ask of the license subsystem: <em>where do we stand, and may we
 * spend the buyer's tokens?</em>
 *
 * <p>{@link #unrestricted()} is a gate with no licence concept that never contacts a server.
 * Production obtains its gate from {@link LicenseServices#create}.
 */
public interface LicenseGate {

    /** Where the licence stands, without contacting anyone. */
    LicenseState state();

    /**
     * The state a conversation should open with: re-validated against the server when the
     * cached result is stale, so a revoked key stops working at the next re-check.
     */
    LicenseState ready();

    /** Activate a pasted key on this device. */
    LicenseResult activate(String rawKey);

    /** Sign out: release this device's slot, then forget the key locally. */
    LicenseResult release();

    /** A gate with no licence concept — for everything that is not licensing. */
    static LicenseGate unrestricted() {
        // Every call returns the same open answer; no server, store or clock is involved.
        return new LicenseGate() {
            // VALID with no expiry, an empty hint and zero devices; allowsBuilding() is always
            // true.
            private final LicenseState open = LicenseState.valid("dev", null, "", 0);

            @Override
            public LicenseState state() {
                return open;
            }

            @Override
            public LicenseState ready() {
                return open;
            }

            @Override
            public LicenseResult activate(String rawKey) {
                // The raw key is ignored; any input, even null, reports OK.
                return LicenseResult.ok("dev", null, 0, 0);
            }

            @Override
            public LicenseResult release() {
                // Nothing is held, so there is nothing to free; it always succeeds.
                return LicenseResult.ok(null, null, 0, 0);
            }
        };
    }
}
