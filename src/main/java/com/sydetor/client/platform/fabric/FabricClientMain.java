/*
 * Fabric's client entrypoint: when the loader initializes the client, it hands a new Fabric-backed
 * platform to ClientBootstrap.init.
 */
package com.sydetor.client.platform.fabric;

import com.sydetor.core.ClientBootstrap;

import net.fabricmc.api.ClientModInitializer;

public final class FabricClientMain implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        ClientBootstrap.init(new FabricClientPlatform());
    }
}
