// Stand-in for the host's mod loader (Fabric Loader and Fabric API), written from the mod's calls; not Fabric's code.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;

public final class ClientPlayConnectionEvents {
    /** The client has joined a world and can play. */
    public static final Event<Join> JOIN = new Event<>(ls -> (h, s, c) -> ls.forEach(l -> l.onPlayReady(h, s, c)));
    /** The client has left the world. */
    public static final Event<Disconnect> DISCONNECT = new Event<>(ls -> (h, c) -> ls.forEach(l -> l.onPlayDisconnect(h, c)));

    private ClientPlayConnectionEvents() {
    }

    @FunctionalInterface
    public interface Join {
        void onPlayReady(ClientPacketListener handler, PacketSender sender, Minecraft client);
    }

    @FunctionalInterface
    public interface Disconnect {
        void onPlayDisconnect(ClientPacketListener handler, Minecraft client);
    }
}
