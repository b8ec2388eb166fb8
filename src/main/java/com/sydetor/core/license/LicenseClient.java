package com.sydetor.core.license;

/**
 * One license action against the license server.
 *
 * <p>Everything above this interface (activation, the offline grace window, the re-check
 * cadence, releasing a device) lives in {@link LicenseService}; this only decides which server
 * answers these three questions.
 */
public interface LicenseClient {
    /**
     * Sends the device label along so the server can list this machine by a readable name.
     */
    LicenseResult activate(String key, String deviceId, String deviceLabel);

    /**
     * Asks whether this key is still valid for this device without taking a new slot.
     */
    LicenseResult check(String key, String deviceId);

    LicenseResult release(String key, String deviceId);
}
