// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.server.network;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

/** A player's connection; the client side is no more than a record of the last packets it received. */
public class ServerGamePacketListenerImpl {
    /** A packet and the server tick it was sent on. */
    public record Received(int tick, Packet<?> packet) {
    }

    private static final int KEPT = 100_000;
    private final ServerPlayer player;
    private final Deque<Received> received = new ArrayDeque<>();

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(Packet<?> packet) {
        synchronized (received) {
            received.add(new Received(player.level().getServer().getTickCount(), packet));
            if (received.size() > KEPT) received.poll();
        }
    }

    public List<Received> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }
}
