// Stand-in for the host's mod loader (NeoForge), written from the mod's calls; not NeoForge's code.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/**
 * No player or connection here, unlike NeoForge.
 */
public abstract class ClientPlayerNetworkEvent extends Event {
    /** The client's player has joined a world. */
    public static final class LoggingIn extends ClientPlayerNetworkEvent {
    }

    /** The client's player has left the world. */
    public static final class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
