/*
 * Hooks the mod into the Fabric server lifecycle by registering a chunk ticket type when the class
 * loads, sending server start, shutdown and the end of every tick to SydeTorRuntime, and
 * registering the zone event handlers.
 */
package com.sydetor;

import com.sydetor.game.SydeTorRuntime;
import com.sydetor.game.ZoneEvents;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.TicketType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SydeTorMod implements ModInitializer {
    public static final String MOD_ID = "sydetor";
    /**
     * The logger name is a separate literal that matches MOD_ID, so changing one does not change
     * the other.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger("sydetor");

    /** Chunk ticket type registered as sydetor:reach. */
    public static final TicketType REACH_TICKET = Registry.register(
        BuiltInRegistries.TICKET_TYPE,
        id("reach"),
        new TicketType(0L, 2));

    @Override
    public void onInitialize() {
        ServerLifecycleEvents.SERVER_STARTED.register(SydeTorRuntime::start);
        // The lambda drops the server argument because stop is called with no arguments.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> SydeTorRuntime.stop());
        // Runs after every server tick completes.
        ServerTickEvents.END_SERVER_TICK.register(SydeTorRuntime::tick);
        ZoneEvents.register();
        LOGGER.info("CRAFT AI loaded");
    }

    /**
     * Builds an identifier in this mod's namespace, so "reach" becomes sydetor:reach.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }
}
