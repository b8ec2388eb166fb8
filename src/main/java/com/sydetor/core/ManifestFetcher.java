package com.sydetor.core;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Fetches the manifest with an ETag condition, and its signature sidecar next to it, from the
 * configured manifest URI only. Redirects are not followed.
 */
public final class ManifestFetcher implements ManifestSource {

    private static final Duration READ_TIMEOUT = Duration.ofSeconds(15);
    private static final int SIGNATURE_LIMIT = 1024;

    /**
     * Redirects are refused so the manifest and its sidecar only ever come from the configured
     * host.
     */
    private final HttpClient client = HttpClient.newBuilder()
            .followRedirects(HttpClient.Redirect.NEVER)
            .connectTimeout(Duration.ofSeconds(8))
            .build();
    private final URI manifestUri;
    private final Duration timeout;

    public ManifestFetcher(URI manifestUri) {
        this(manifestUri, READ_TIMEOUT);
    }

    /**
     * Lets the body read's timeout be chosen; the public constructor uses {@link #READ_TIMEOUT}.
     */
    ManifestFetcher(URI manifestUri, Duration timeout) {
        this.timeout = timeout;
        // HTTPS only, except plain HTTP against a loopback host.
        String scheme = manifestUri.getScheme() == null ? "" : manifestUri.getScheme().toLowerCase(Locale.ROOT);
        // Loopback is decided by resolving the host, so a name that resolves to loopback also
        // counts.
        boolean loopbackHttp = "http".equals(scheme) && manifestUri.getHost() != null
                && isLoopback(manifestUri.getHost());
        if (!"https".equals(scheme) && !loopbackHttp) {
            throw new IllegalArgumentException("updates come over https only: " + manifestUri);
        }
        this.manifestUri = manifestUri;
    }

    /**
     * True if the host resolves to a loopback address; an unresolvable host is not.
     */
    private static boolean isLoopback(String host) {
        try {
            return InetAddress.getByName(host).isLoopbackAddress();
        } catch (IOException unresolvable) {
            return false;
        }
    }

    @Override
    public Manifest fetch(String knownEtag) throws IOException {
        HttpRequest.Builder builder = HttpRequest.newBuilder(manifestUri)
                .timeout(Duration.ofSeconds(10))
                .header("Accept", "application/json");
        // A blank ETag is treated the same as none: no condition is sent.
        if (knownEtag != null && !knownEtag.isBlank()) {
            builder.header("If-None-Match", knownEtag);
        }
        HttpResponse<InputStream> response = send(builder.GET().build());
        // The body is closed on every path, including a 304 and an error status.
        try (InputStream body = response.body()) {
            if (response.statusCode() == 304) {
                return Manifest.notModifiedResult();
            }
            if (response.statusCode() != 200) {
                throw new IOException("the site answered HTTP " + response.statusCode());
            }
            // The manifest is limited to 64 KiB; the sidecar limit is 1 KiB.
            byte[] manifest = readLimited(body, 65536, timeout);
            // The ETag is kept even though it may be null, meaning the next fetch goes
            // unconditional.
            String etag = response.headers().firstValue("ETag").orElse(null);

            HttpResponse<InputStream> signResponse = send(
                    HttpRequest.newBuilder(URI.create(manifestUri + ".sig"))
                            .timeout(Duration.ofSeconds(10))
                            .GET()
                            .build());
            try (InputStream sigBody = signResponse.body()) {
                if (signResponse.statusCode() != 200) {
                    throw new IOException("the signature answered HTTP " + signResponse.statusCode());
                }
                byte[] signature = readLimited(sigBody, SIGNATURE_LIMIT, timeout);
                return new Manifest(false, manifest, signature, etag);
            }
        }
    }

    /**
     * Reads at most {@code limit} bytes on a daemon thread and waits for it against the timeout;
     * when time runs out the stream is closed from outside, which unblocks the read.
     */
    private static byte[] readLimited(InputStream body, int limit, Duration timeout) throws IOException {
        CompletableFuture<byte[]> result = new CompletableFuture<>();
        Thread reader = new Thread(() -> {
            try {
                // It reads one byte past the limit so that an oversized body can be told apart
                // from one exactly at the limit.
                result.complete(body.readNBytes(limit + 1));
            } catch (IOException | RuntimeException failure) {
                result.completeExceptionally(failure);
            }
        }, "sydetor-update-read");
        // Daemon status keeps a read stuck after a timeout from holding the JVM open.
        reader.setDaemon(true);
        reader.start();
        byte[] bytes;
        try {
            bytes = result.get(timeout.toMillis(), TimeUnit.MILLISECONDS);
        } catch (TimeoutException stalled) {
            try {
                body.close();
            } catch (IOException ignored) {
                // The timeout is what gets reported.
            }
            throw new IOException("the site was too slow to answer");
        } catch (InterruptedException cancelled) {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted", cancelled);
        } catch (ExecutionException broken) {
            // An IOException cause is rethrown as is; any other cause is wrapped.
            throw broken.getCause() instanceof IOException io ? io : new IOException(broken.getCause());
        }
        if (bytes.length > limit) {
            throw new IOException("the answer is bigger than a manifest can be");
        }
        return bytes;
    }

    /**
     * Sends a request and turns an interruption into an IOException, keeping the interrupt flag.
     */
    private HttpResponse<InputStream> send(HttpRequest request) throws IOException {
        try {
            return client.send(request, HttpResponse.BodyHandlers.ofInputStream());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted", e);
        }
    }
}
