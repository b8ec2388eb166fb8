package com.sydetor.core.license;

import java.time.Instant;

/**
 * Where the user's licence stands right now.
 */
public record LicenseState(
        Status status,
        String plan,
        Instant expiresAt,
        String hint,
        /** why an INVALID result happened, so the door can say something true */
        LicenseResult.Kind reason,
        int maxDevices) {

    /**
     * Only VALID and OFFLINE_GRACE allow building; CHECKING does not.
     */
    public enum Status {
        /** never signed in, or signed out — the door is shown */
        UNLICENSED,
        /** a licence is held and being confirmed */
        CHECKING,
        /** server confirmed recently */
        VALID,
        /** server unreachable, ledger still inside the 7-day window: keep open */
        OFFLINE_GRACE,
        /** revoked / expired / refused / grace exhausted */
        INVALID
    }

    public static LicenseState unlicensed() {
        // UNLICENSED has no reason and an empty hint.
        return new LicenseState(Status.UNLICENSED, null, null, "", null, 0);
    }

    public static LicenseState valid(String plan, Instant expiresAt, String hint, int maxDevices) {
        return new LicenseState(Status.VALID, plan, expiresAt, hint, null, maxDevices);
    }

    public static LicenseState grace(String plan, Instant expiresAt, String hint, int maxDevices) {
        return new LicenseState(Status.OFFLINE_GRACE, plan, expiresAt, hint, null, maxDevices);
    }

    /**
     * CHECKING keeps the stored plan and expiry for display while building stays blocked.
     */
    public static LicenseState checking(String plan, Instant expiresAt, String hint, int maxDevices) {
        return new LicenseState(Status.CHECKING, plan, expiresAt, hint, null, maxDevices);
    }

    /**
     * INVALID drops plan, expiry and device count but keeps the hint so the user can tell which
     * key was refused.
     */
    public static LicenseState invalid(LicenseResult.Kind reason, String hint) {
        return new LicenseState(Status.INVALID, null, null, hint, reason, 0);
    }

    /** Whether the licence currently permits building. */
    public boolean allowsBuilding() {
        // A null reason is normal for every status except INVALID.
        return status == Status.VALID || status == Status.OFFLINE_GRACE;
    }
}
