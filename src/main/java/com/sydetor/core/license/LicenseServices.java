package com.sydetor.core.license;

import java.net.http.HttpClient;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.Consumer;
import java.util.function.LongSupplier;

/**
 * Where the licence ledger lives and which server answers for it: the wiring from a ledger file
 * and a config to a ready {@link LicenseService}.
 */
public final class LicenseServices {

    /** a slow server is treated as unreachable rather than hanging */
    private static final Duration CONNECT_TIMEOUT = Duration.ofSeconds(5);

    private static final Duration REQUEST_TIMEOUT = Duration.ofSeconds(8);

    private LicenseServices() {}

    /** Loads the ledger from {@code ledger} and connects it to the configured server. */
    public static LicenseService create(
            LicenseConfig config,
            Path ledger,
            String modVersion,
            String deviceLabel,
            Consumer<Exception> onError,
            LongSupplier clock) {
        // Loading never throws, so a corrupt ledger cannot stop the service from being built.
        LicenseStore store = LicenseStore.load(ledger, onError);
        LicenseClient client;
        try {
            // The connect limit is 5 s; each request separately gets 8 s, so one check waits at
            // most a few seconds beyond that.
            HttpClient http = HttpClient.newBuilder().connectTimeout(CONNECT_TIMEOUT).build();
            client = new SupabaseLicenseClient(
                    http, config.url(), config.publishableKey(), REQUEST_TIMEOUT, modVersion);
        } catch (RuntimeException | Error trust) {
            // A client that cannot be built answers like an unreachable server: only offline
            // grace from a licence the store already holds applies.
            onError.accept(trust instanceof Exception e ? e : new IllegalStateException(trust));
            // This fallback returns NETWORK for everything, so activation fails and checks fall
            // back to offline grace.
            client = new LicenseClient() {
                public LicenseResult activate(String k, String d, String l) {
                    return LicenseResult.network();
                }

                public LicenseResult check(String k, String d) {
                    return LicenseResult.network();
                }

                public LicenseResult release(String k, String d) {
                    return LicenseResult.network();
                }
            };
        }
        return new LicenseService(client, store, clock, deviceLabel);
    }
}
