package com.sydetor.client.platform.neoforge;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

/** NeoForge start, client only: hands the mod bus to the shared client bootstrap. */
@Mod(value = "sydetor", dist = Dist.CLIENT)
public final class SydeTorNeoForge {
    /**
     * The CLIENT dist filter keeps this class off dedicated servers, so no side check is needed
     * here.
     */
    public SydeTorNeoForge(IEventBus modBus) {
        NeoForgeClientMain.init(modBus);
    }
}
