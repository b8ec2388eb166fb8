/*
 * Forge-side entry: init builds a Forge-backed platform and passes it to ClientBootstrap.init.
 */
package com.sydetor.client.platform.forge;

import com.sydetor.core.ClientBootstrap;

public final class ForgeClientMain {
    private ForgeClientMain() {}

    public static void init() {
        ClientBootstrap.init(new ForgeClientPlatform());
    }
}
