// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;

/**
 * Which chunks are in memory. Tickets and players' view hold chunks; each tick loads what is held
 * and unloads the rest, whose changes stay saved.
 */
public class ServerChunkCache {
    /**
     * Fixed here; the game takes it from its settings.
     */
    static final int VIEW_DISTANCE = 10;

    public final ChunkMap chunkMap;
    private final ServerLevel level;
    private final Map<Long, ChunkAccess> saved = new HashMap<>();
    private final Set<Long> loaded = new HashSet<>();
    private final Map<Long, Integer> tickets = new HashMap<>();

    ServerChunkCache(ServerLevel level) {
        this.level = level;
        this.chunkMap = new ChunkMap(level);
    }

    /** Holds the chunks within {@code radius} of {@code pos}; they load on the next tick. */
    public void addTicketWithRadius(TicketType type, ChunkPos pos, int radius) {
        // The type is ignored, so no timeout ever drops these, unlike the game.
        for (int x = -radius; x <= radius; x++)
            for (int z = -radius; z <= radius; z++)
                tickets.merge(ChunkPos.pack(pos.x() + x, pos.z() + z), 1, Integer::sum);
    }

    public void removeTicketWithRadius(TicketType type, ChunkPos pos, int radius) {
        for (int x = -radius; x <= radius; x++)
            for (int z = -radius; z <= radius; z++)
                tickets.computeIfPresent(ChunkPos.pack(pos.x() + x, pos.z() + z), (k, n) -> n > 1 ? n - 1 : null);
    }

    boolean hasChunk(int x, int z) {
        return loaded.contains(ChunkPos.pack(x, z));
    }

    /** Loads the chunk now, ticket or not. */
    ChunkAccess getChunk(int x, int z) {
        long key = ChunkPos.pack(x, z);
        loaded.add(key);
        return saved.computeIfAbsent(key, k -> new ChunkAccess(new ChunkPos(x, z), level.getMinY()));
    }

    void tick() {
        Set<Long> held = new HashSet<>(tickets.keySet());
        for (ServerPlayer p : level.players()) {
            ChunkPos c = p.chunkPosition();
            for (int x = -VIEW_DISTANCE; x <= VIEW_DISTANCE; x++)
                for (int z = -VIEW_DISTANCE; z <= VIEW_DISTANCE; z++)
                    held.add(ChunkPos.pack(c.x() + x, c.z() + z));
        }
        loaded.retainAll(held);
        for (long key : held) getChunk(ChunkPos.getX(key), ChunkPos.getZ(key));
    }
}
