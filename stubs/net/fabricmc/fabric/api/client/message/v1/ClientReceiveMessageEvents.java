// Stand-in for the host's mod loader (Fabric Loader and Fabric API), written from the mod's calls; not Fabric's code.
package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.network.chat.Component;

public final class ClientReceiveMessageEvents {
    /** A game (system) message reached the client: it is shown only if every listener allows it. */
    public static final Event<AllowGame> ALLOW_GAME = new Event<>(ls -> (m, o) -> ls.stream().allMatch(l -> l.allowReceiveGameMessage(m, o)));

    private ClientReceiveMessageEvents() {
    }

    @FunctionalInterface
    public interface AllowGame {
        boolean allowReceiveGameMessage(Component message, boolean overlay);
    }
}
