package com.sydetor.core;

import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loader-agnostic common setup: stores the given Platform implementation
 * and registers the shared hooks on it.
 */
public final class SydeTor {
    public static final String MOD_ID = "sydetor";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    private SydeTor() {}

    /**
     * Platform must be stored first, since the steps after it may read it back through the holder.
     */
    public static void init(Platform platform) {
        PlatformHolder.setPlatform(platform);
        platform.addChunkTicket(id("reach"), ReachAttributes.TICKET);
        platform.whenServerStarting(Logging::onServerStarting);
        platform.whenServerStarted(server -> Logging.onServerStarted());
        platform.whenServerStopping(Logging::onServerStopping);
        ReachIntegrations.install(platform);
        LOGGER.info("CRAFT AI loaded on {}", platform.loader().name());
    }

    /**
     * Builds an identifier in this mod's namespace, e.g. id("ui") gives sydetor:ui.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }
}
