/*
 * NeoForge client entry: wraps the mod event bus it receives in a NeoForge-backed platform and
 * passes that to ClientBootstrap.init.
 */
package com.sydetor.client.platform.neoforge;

import com.sydetor.core.ClientBootstrap;

import net.neoforged.bus.api.IEventBus;

public final class NeoForgeClientMain {
    private NeoForgeClientMain() {}

    public static void init(IEventBus modBus) {
        ClientBootstrap.init(new NeoForgeClientPlatform(modBus));
    }
}
