/*
 * Keeps one process-wide ClientPlatform in a volatile static field; setPlatform must install it
 * before any getPlatform call, which throws IllegalStateException while none is installed.
 */
package com.sydetor.core;

import java.util.Objects;

/**
 * Process-wide access to the active {@link ClientPlatform}, installed at client init.
 */
public final class PlatformRegistry {

    private static volatile ClientPlatform platform;

    private PlatformRegistry() {}

    public static void setPlatform(ClientPlatform p) {
        platform = Objects.requireNonNull(p, "platform");
    }

    public static ClientPlatform getPlatform() {
        // Read the volatile field once so the null check and the return use the same value.
        ClientPlatform installed = platform;
        if (installed == null) {
            throw new IllegalStateException(
                    "CRAFT AI: no client platform is installed (ClientBootstrap.init was not called yet)");
        }
        return installed;
    }

    public static boolean isInstalled() {
        return platform != null;
    }
}
