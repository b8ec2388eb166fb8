// Stand-in for the host's mod loader (Forge), written from the mod's calls; not Forge's code.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.bus.EventBus;

public final class ClientPlayerNetworkEvent {
    private ClientPlayerNetworkEvent() {
    }

    /** The client's player has joined a world. */
    public static final class LoggingIn {
        public static final EventBus<LoggingIn> BUS = new EventBus<>();
    }

    /** The client's player has left the world. */
    public static final class LoggingOut {
        public static final EventBus<LoggingOut> BUS = new EventBus<>();
    }
}
