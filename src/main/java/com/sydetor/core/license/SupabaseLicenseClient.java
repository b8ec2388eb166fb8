/*
 * Sends licence activate, check and release requests as JSON POSTs to named remote functions and
 * turns every reply into a LicenseResult. Each public method builds a body holding p_key and
 * p_device, with activate adding a label and the mod version. call() then posts it and maps
 * transport failures to network, HTTP 429 to RATE_LIMITED and other non-2xx statuses to SERVER.
 * Only a 2xx body reaches parse(), which reads the ok flag, the refusal code, and the plan, expiry
 * and device counts, falling back to SERVER, 0, null or UNKNOWN instead of throwing.
 */
package com.sydetor.core.license;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.Locale;

/**
 * Talks to the licensing backend through its PostgREST RPC endpoints.
 *
 * <p>Every call presents only the public <em>publishable</em> key.
 */
public final class SupabaseLicenseClient implements LicenseClient {

    private final HttpClient http;
    private final URI base;
    /**
     * Sent as the apikey header on every request.
     */
    private final String publishableKey;
    private final Duration timeout;
    private final String modVersion;

    public SupabaseLicenseClient(HttpClient http, URI base, String publishableKey,
                                 Duration timeout, String modVersion) {
        this.http = http;
        this.base = base;
        this.publishableKey = publishableKey;
        this.timeout = timeout;
        this.modVersion = modVersion;
    }

    @Override
    public LicenseResult activate(String key, String device, String label) {
        var body = body(key, device);
        body.addProperty("p_label", label);
        body.addProperty("p_version", modVersion);
        return call("activate_license", body);
    }

    @Override
    public LicenseResult check(String key, String device) {
        return call("check_license", body(key, device));
    }

    @Override
    public LicenseResult release(String key, String device) {
        return call("deactivate_device", body(key, device));
    }

    private JsonObject body(String key, String device) {
        var body = new JsonObject();
        body.addProperty("p_key", key);
        body.addProperty("p_device", device);
        return body;
    }

    private LicenseResult call(String function, JsonObject body) {
        // Trailing slashes on the base are stripped first, so a base ending in "/" or "//" still
        // gives exactly one slash before /rest/v1/rpc/ and the function name.
        var request = HttpRequest.newBuilder(
                        URI.create(base.toString().replaceAll("/+$", "") + "/rest/v1/rpc/" + function))
                .timeout(timeout)
                .header("apikey", publishableKey)
                .header("Content-Type", "application/json")
                .header("Accept", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString(), StandardCharsets.UTF_8))
                .build();

        HttpResponse<String> response;
        try {
            response = http.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        } catch (InterruptedException e) {
            // Restores the interrupt flag so code further up still sees the interruption; the call
            // itself reports a network failure.
            Thread.currentThread().interrupt();
            return LicenseResult.network();
        } catch (IOException | RuntimeException e) {
            return LicenseResult.network();
        }

        // Checked before the general status test, which would otherwise report 429 as SERVER.
        if (response.statusCode() == 429) {
            return LicenseResult.refused(LicenseResult.Kind.RATE_LIMITED, 0);
        }
        // Integer division maps 200 to 299 to 2; for example 503 / 100 is 5, so the result is
        // SERVER with no device limit known.
        if (response.statusCode() / 100 != 2) {
            return LicenseResult.refused(LicenseResult.Kind.SERVER, 0);
        }
        return parse(response.body());
    }

    /** Parses a function response. Anything unrecognisable is a server error, never an exception. */
    static LicenseResult parse(String raw) {
        JsonObject json;
        try {
            // A null body is parsed as an empty string, so it ends as SERVER through either the
            // object check or the catch.
            var element = JsonParser.parseString(raw == null ? "" : raw);
            if (!element.isJsonObject()) return LicenseResult.refused(LicenseResult.Kind.SERVER, 0);
            json = element.getAsJsonObject();
        } catch (RuntimeException e) {
            return LicenseResult.refused(LicenseResult.Kind.SERVER, 0);
        }

        // Fail closed: no literal `true` means nobody is in, however the body is shaped.
        // A server that simply dropped "ok" must not be able to wave anyone through.
        var okElement = json.get("ok");
        if (okElement == null || !okElement.isJsonPrimitive()
                || !okElement.getAsJsonPrimitive().isBoolean()) {
            return LicenseResult.refused(LicenseResult.Kind.SERVER, 0);
        }
        // Read before the ok branch so refusals such as DEVICE_LIMIT also carry the limit; a
        // missing field gives 0.
        int maxDevices = integer(json, "max_devices");
        if (!okElement.getAsBoolean()) {
            return LicenseResult.refused(kind(string(json, "code")), maxDevices);
        }
        return LicenseResult.ok(
                string(json, "plan"),
                instant(string(json, "expires_at")),
                integer(json, "devices_used"),
                maxDevices);
    }

    private static LicenseResult.Kind kind(String code) {
        if (code == null) return LicenseResult.Kind.UNKNOWN;
        // Locale.ROOT keeps lowercasing independent of the default locale, so "REVOKED" matches
        // revoked; unlisted codes become UNKNOWN.
        return switch (code.toLowerCase(Locale.ROOT)) {
            case "invalid_key" -> LicenseResult.Kind.INVALID_KEY;
            case "revoked" -> LicenseResult.Kind.REVOKED;
            case "expired" -> LicenseResult.Kind.EXPIRED;
            case "device_limit" -> LicenseResult.Kind.DEVICE_LIMIT;
            case "not_activated" -> LicenseResult.Kind.NOT_ACTIVATED;
            case "rate_limited" -> LicenseResult.Kind.RATE_LIMITED;
            case "invalid_device" -> LicenseResult.Kind.INVALID_DEVICE;
            default -> LicenseResult.Kind.UNKNOWN;
        };
    }

    private static String string(JsonObject json, String name) {
        var element = json.get(name);
        // A number is returned as its text, so "plan": 5 gives "5"; objects, arrays and JSON null
        // give null.
        return element == null || !element.isJsonPrimitive() ? null : element.getAsString();
    }

    private static int integer(JsonObject json, String name) {
        var element = json.get(name);
        try {
            // Gson also reads numeric strings, so "3" gives 3, while "abc" throws and falls back
            // to 0.
            return element == null || !element.isJsonPrimitive() ? 0 : element.getAsInt();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static Instant instant(String value) {
        if (value == null) return null;
        try {
            // Needs an ISO-8601 timestamp with an offset; a timestamp without one, or a bare date,
            // fails to parse and yields null.
            return OffsetDateTime.parse(value).toInstant();
        } catch (RuntimeException e) {
            return null;
        }
    }

}
