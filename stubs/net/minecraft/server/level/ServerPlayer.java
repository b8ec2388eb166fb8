// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;

public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);

    public ServerPlayer(ServerLevel level, String name, UUID id) {
        super(level, name, id);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public ChunkPos chunkPosition() {
        return ChunkPos.containing(blockPosition());
    }

    /** Shows the message in chat, or above the hotbar when {@code overlay}; here it is printed. */
    public void sendSystemMessage(Component message, boolean overlay) {
        System.out.println((overlay ? "[action bar] " : "[chat] ") + message.getString());
    }
}
