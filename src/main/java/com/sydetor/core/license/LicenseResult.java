/*
 * Records the outcome of one licence-server exchange as a kind plus plan, expiry and device
 * counts; the factories build success, refusal and unreachable-server results, and LicenseService
 * grants offline grace only for NETWORK, SERVER or RATE_LIMITED.
 */
package com.sydetor.core.license;

import java.time.Instant;

/**
 * The outcome of one exchange with the licence server.
 */
public record LicenseResult(
        Kind kind,
        String plan,
        Instant expiresAt,
        int devicesUsed,
        int maxDevices) {

    public enum Kind {
        OK,
        INVALID_KEY,
        REVOKED,
        EXPIRED,
        DEVICE_LIMIT,
        NOT_ACTIVATED,
        RATE_LIMITED,
        INVALID_DEVICE,
        /** The server could not be reached at all. */
        NETWORK,
        SERVER,
        /**
         * A remembered refusal name that matches no constant is read back as UNKNOWN, which still
         * denies.
         */
        UNKNOWN
    }

    public static LicenseResult ok(String plan, Instant expiresAt, int devicesUsed, int maxDevices) {
        return new LicenseResult(Kind.OK, plan, expiresAt, devicesUsed, maxDevices);
    }

    /**
     * A refusal carries only the device limit; plan and expiry stay null and devicesUsed is 0.
     */
    public static LicenseResult refused(Kind kind, int maxDevices) {
        return new LicenseResult(kind, null, null, 0, maxDevices);
    }

    public static LicenseResult network() {
        return new LicenseResult(Kind.NETWORK, null, null, 0, 0);
    }
}
