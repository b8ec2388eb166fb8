package com.sydetor.client.platform.forge;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;

/** Forge start: on the client, hands over to the shared client bootstrap. */
@Mod("sydetor")
public final class SydeTorForge {
    public SydeTorForge() {
        // A dedicated server also loads this class, so the client bootstrap runs only on a
        // physical client.
        if (FMLEnvironment.dist == Dist.CLIENT) ForgeClientMain.init();
    }
}
