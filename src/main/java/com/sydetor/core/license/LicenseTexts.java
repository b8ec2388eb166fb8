package com.sydetor.core.license;

import com.sydetor.core.i18n.I18n;

/**
 * Maps the license state to user-facing text.
 *
 * <p>Every string resolves through {@link I18n}, so it is named in the player's
 * language when it is spoken.
 */
public final class LicenseTexts {

    private LicenseTexts() {}

    /** What to say when the licence does not let a request through. */
    public static String refusal(LicenseState state) {
        // VALID and OFFLINE_GRACE go to status(), which sends every other state back here, so the
        // two methods never recurse into each other for the same state.
        return switch (state.status()) {
            case UNLICENSED -> I18n.t("msg.license.none");
            case CHECKING -> I18n.t("msg.license.checking");
            // The reason may be null; reason() turns that into the generic unexpected message.
            case INVALID -> reason(state.reason());
            case VALID, OFFLINE_GRACE -> status(state);
        };
    }

    /**
     * What the licence is doing in one line, for the Settings screen.
     */
    public static String shortStatus(LicenseState state) {
        return switch (state.status()) {
            case UNLICENSED -> I18n.t("settings.license.none");
            case CHECKING -> I18n.t("settings.license.checking");
            case VALID -> I18n.t("settings.license.ok", plan(state.plan()), state.hint());
            case OFFLINE_GRACE -> I18n.t("settings.license.grace", state.hint());
            // A null reason is read as UNKNOWN so the inner switch never sees null, and it falls
            // to the offline text.
            case INVALID -> switch (state.reason() == null ? LicenseResult.Kind.UNKNOWN
                                                           : state.reason()) {
                case REVOKED -> I18n.t("settings.license.revoked", state.hint());
                case EXPIRED -> I18n.t("settings.license.expired", state.hint());
                case DEVICE_LIMIT -> I18n.t("settings.license.limit", state.hint());
                case NOT_ACTIVATED -> I18n.t("settings.license.removed", state.hint());
                // Any other reason reads as offline.
                default -> I18n.t("settings.license.offline", state.hint());
            };
        };
    }

    /** What the licence is doing, in one line, as chat would have it. */
    public static String status(LicenseState state) {
        return switch (state.status()) {
            case VALID -> I18n.t("msg.license.status.valid",
                    plan(state.plan()), state.hint(), end(state));
            case OFFLINE_GRACE -> I18n.t("msg.license.status.grace",
                    plan(state.plan()), state.hint());
            // The refused states reuse refusal() so chat and refusals always say the same thing.
            case UNLICENSED, CHECKING, INVALID -> refusal(state);
        };
    }

    public static String plan(String plan) {
        // A null plan prints as an empty string in the formatted line.
        if (plan == null) return "";
        return switch (plan) {
            case "trial" -> I18n.t("license.plan.trial");
            case "standard" -> I18n.t("license.plan.standard");
            case "lifetime" -> I18n.t("license.plan.lifetime");
            case "dev" -> I18n.t("license.plan.dev");
            // An unknown plan name is shown as it came from the server, untranslated.
            default -> plan;
        };
    }

    public static String activated(LicenseState state) {
        return I18n.t("msg.license.activated", plan(state.plan()), state.hint());
    }

    public static String released() {
        return I18n.t("msg.license.released");
    }

    /** One line on why a licence call was refused. */
    public static String refused(LicenseResult result) {
        // Unlike reason(), this has no NOT_ACTIVATED case and maps SERVER to unexpected rather
        // than offline.
        return switch (result.kind()) {
            case REVOKED -> I18n.t("msg.license.revoked");
            case EXPIRED -> I18n.t("msg.license.expired");
            case DEVICE_LIMIT -> I18n.t("msg.license.deviceLimit");
            case NETWORK -> I18n.t("msg.license.unreachable");
            case RATE_LIMITED -> I18n.t("msg.license.rateLimited");
            case INVALID_KEY -> I18n.t("msg.license.invalidKey");
            default -> I18n.t("msg.license.unexpected");
        };
    }

    private static String reason(LicenseResult.Kind kind) {
        if (kind == null) return I18n.t("msg.license.unexpected");
        return switch (kind) {
            case REVOKED -> I18n.t("msg.license.revoked");
            case EXPIRED -> I18n.t("msg.license.expired");
            case DEVICE_LIMIT -> I18n.t("msg.license.deviceLimit");
            case NOT_ACTIVATED -> I18n.t("msg.license.removed");
            case NETWORK, SERVER, RATE_LIMITED -> I18n.t("msg.license.offline");
            case INVALID_KEY -> I18n.t("msg.license.invalidKey");
            default -> I18n.t("msg.license.unexpected");
        };
    }

    private static String end(LicenseState state) {
        if (state.expiresAt() == null) {
            return I18n.t("license.noEnd");
        }
        // Date only: the first ten characters of the UTC timestamp.
        return I18n.t("license.until", state.expiresAt().toString().substring(0, 10));
    }
}
