// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.world.level.ChunkPos;

public class ChunkMap {
    private final ServerLevel level;

    ChunkMap(ServerLevel level) {
        this.level = level;
    }

    /** The players that see the chunk (only those at the edge of their view when {@code edgeOnly}). */
    public List<ServerPlayer> getPlayers(ChunkPos pos, boolean edgeOnly) {
        return level.players().stream().filter(p -> {
            int d = Math.max(Math.abs(p.chunkPosition().x() - pos.x()), Math.abs(p.chunkPosition().z() - pos.z()));
            return edgeOnly ? d == ServerChunkCache.VIEW_DISTANCE : d <= ServerChunkCache.VIEW_DISTANCE;
        }).toList();
    }
}
