package com.sydetor.core.license;

import java.net.URI;
import java.util.Locale;
import java.util.Map;

/** Where license calls should go. */
public record LicenseConfig(URI url, String publishableKey) {

    /**
     * Defaults used when the environment does not override them. Both values are meant to be
     * publishable: the first is only an address, the second a publishable key. No service-role
     * key may ever be embedded.
     */
    public static final String DEFAULT_URL = "https://license-server.example";
    public static final String DEFAULT_KEY = "sb_publishable_PLACEHOLDER";

    /**
     * Each override is checked separately; a missing, blank or rejected value keeps its default.
     */
    public static LicenseConfig from(Map<String, String> env) {
        URI url = URI.create(DEFAULT_URL);
        String u = env.get("SYDETOR_SUPABASE_URL");
        if (u != null && !u.isBlank()) {
            try {
                URI candidate = URI.create(u.strip().replaceAll("/+$", ""));
                String scheme = candidate.getScheme() == null ? "" : candidate.getScheme().toLowerCase(Locale.ROOT);
                String host = candidate.getHost() == null ? "" : candidate.getHost();
                boolean thisMachine = host.equals("localhost") || host.equals("127.0.0.1")
                        || host.equals("[::1]"); // URI.getHost keeps the brackets on IPv6 literals
                // Plain http is accepted only for this machine, so a key never crosses the network
                // unencrypted.
                if ((scheme.equals("https") && !host.isEmpty()) || (scheme.equals("http") && thisMachine)) {
                    url = candidate;
                }
            } catch (IllegalArgumentException ignored) {
                // A garbled URL keeps the default server.
            }
        }
        String key = DEFAULT_KEY;
        String k = env.get("SYDETOR_SUPABASE_KEY");
        // Only a publishable-prefixed key is accepted; any other value, such as a service-role
        // key, falls back to the default.
        if (k != null && k.strip().startsWith("sb_publishable_")) key = k.strip();
        return new LicenseConfig(url, key);
    }

    /** The machine's name for the account page's device list. */
    public static String deviceLabel(String osName, String osArch) {
        // A missing OS name reads as "Java", so the label is never empty.
        String os = osName == null || osName.isBlank() ? "Java" : osName.strip();
        String lower = os.toLowerCase(Locale.ROOT);
        if (lower.startsWith("mac") || lower.startsWith("darwin")) os = "macOS";
        else if (lower.startsWith("windows")) os = "Windows";
        else if (lower.contains("linux")) os = "Linux";
        else os = os.split("\\s+")[0];
        // A missing architecture shows as "?", e.g. "Linux · ?".
        String arch = osArch == null || osArch.isBlank() ? "?" : osArch.strip();
        return os + " · " + arch;
    }
}
