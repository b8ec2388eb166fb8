package com.sydetor.core.bridge;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

/**
 * Verification of the user's existing {@code claude} CLI session. SydeTor never
 * touches the CLI's credentials: it asks the binary whether it is signed in and
 * classifies the auth source from the status output. The launch env is
 * sanitized so the classification, like the runs themselves, reflects the
 * user's own session.
 */
public final class ClaudeAuth {

    public enum Kind {
        /** Signed in via Claude subscription (claude.ai). */
        SUBSCRIPTION,
        /** Signed in via an API key or another non-claude.ai method. */
        API_KEY,
        /** The CLI is installed but reports it is not logged in. */
        SIGNED_OUT,
        /** No claude CLI was found. */
        NOT_INSTALLED,
        /** Installed, but the status output was unreadable. */
        UNKNOWN
    }

    private static final long TIMEOUT_SECONDS = 5;

    private ClaudeAuth() {
    }

    /**
     * Classify an {@code auth status --json} document. A non-null
     * {@code apiKeySource} means an API-key session; otherwise an
     * {@code authMethod} of {@code claude.ai} means a subscription session.
     */
    public static Kind parse(String json) {
        // Null, blank and non-object input all map to UNKNOWN, so the method never throws and
        // never returns NOT_INSTALLED.
        if (json == null || json.isBlank()) return Kind.UNKNOWN;
        try {
            JsonElement root = JsonParser.parseString(json);
            if (!root.isJsonObject()) return Kind.UNKNOWN;
            JsonObject o = root.getAsJsonObject();
            JsonElement logged = o.get("loggedIn");
            // A missing or non-boolean loggedIn is treated as unreadable rather than as signed
            // out, so only an explicit false yields SIGNED_OUT.
            if (logged == null || !logged.isJsonPrimitive() || !logged.getAsJsonPrimitive().isBoolean()) {
                return Kind.UNKNOWN;
            }
            if (!logged.getAsBoolean()) return Kind.SIGNED_OUT;
            JsonElement key = o.get("apiKeySource");
            // Any non-null apiKeySource, even an empty string, wins over authMethod; a JSON null
            // counts as absent.
            if (key != null && !key.isJsonNull()) return Kind.API_KEY;
            JsonElement method = o.get("authMethod");
            if (method == null || !method.isJsonPrimitive()) return Kind.UNKNOWN;
            // Any method other than exactly claude.ai, including an empty string, classifies as
            // API_KEY.
            return "claude.ai".equals(method.getAsString()) ? Kind.SUBSCRIPTION : Kind.API_KEY;
        } catch (RuntimeException e) {
            return Kind.UNKNOWN;
        }
    }

    /** Run {@code <exe> auth status --json} with a sanitized env and classify the result. */
    public static Kind check(Path exe) {
        // A null or non-executable path means NOT_INSTALLED without spawning anything.
        if (exe == null || !Files.isExecutable(exe)) return Kind.NOT_INSTALLED;
        try {
            ProcessBuilder pb = new ProcessBuilder(exe.toString(), "auth", "status", "--json");
            ClaudeEnv.sanitize(pb.environment());
            pb.redirectErrorStream(false);
            Process p = pb.start();
            // Closing stdin at once lets the CLI see end of input instead of waiting for it.
            p.getOutputStream().close(); // the CLI never needs stdin for status
            byte[] out;
            try {
                if (!p.waitFor(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                    // Descendants are killed before the parent, because once the parent is gone
                    // its descendants can no longer be listed through it.
                    p.descendants().forEach(ProcessHandle::destroyForcibly);
                    p.destroyForcibly();
                    return Kind.UNKNOWN;
                }
                // Stdout is read only after exit, which assumes the status document fits in the
                // pipe buffer; larger output would stall until the timeout.
                out = p.getInputStream().readAllBytes();
            } catch (InterruptedException e) {
                // The interrupt flag is restored so callers up the stack still see the
                // interruption.
                Thread.currentThread().interrupt();
                p.destroyForcibly();
                return Kind.UNKNOWN;
            }
            return parse(new String(out, StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            return Kind.UNKNOWN;
        }
    }

    /** Locate the claude CLI and classify its session in one step. */
    public static Kind checkInstalled() {
        return ClaudeCliProvider.locate(ClaudeCliProvider.defaultCandidates())
            .map(ClaudeAuth::check)
            .orElse(Kind.NOT_INSTALLED);
    }
}
