package com.sydetor.core.bridge;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The single choke-point for subprocess launch environments: every spawned
 * {@code claude} CLI — the runs and the auth status probe ({@link ClaudeAuth})
 * — is built through {@link #sanitize(Map)}, so the CLI authenticates with the
 * user's own session instead of a billing override inherited from the
 * environment.
 */
public final class ClaudeEnv {

    /** Variables that redirect the CLI to a billing source other than the user's claude.ai session. */
    static final Set<String> BILLING_OVERRIDES = Set.of(
        "ANTHROPIC_API_KEY",
        "ANTHROPIC_AUTH_TOKEN",
        "ANTHROPIC_BASE_URL",
        "CLAUDE_CODE_USE_BEDROCK",
        "CLAUDE_CODE_USE_VERTEX",
        "CLAUDE_CODE_USE_FOUNDRY"
    );

    private ClaudeEnv() {
    }

    /** Remove the override keys (case-insensitively) in place from a {@code ProcessBuilder} environment map. */
    public static void sanitize(Map<String, String> env) {
        // Keys are uppercased with ROOT locale so mixed-case names like anthropic_api_key are also
        // removed, independent of the default locale.
        env.keySet().removeIf(name -> BILLING_OVERRIDES.contains(name.toUpperCase(Locale.ROOT)));
    }
}
