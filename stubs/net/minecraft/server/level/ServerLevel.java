// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;

/** A dimension on the server: blocks by chunk, block entities, its clock. Sounds and particles are dropped. */
public class ServerLevel extends Level {
    private static final int MIN_Y = -64;
    private static final int MAX_Y = 319;
    private static final ResourceKey<Biome> PLAINS = ResourceKey.create(
            Identifier.fromNamespaceAndPath("minecraft", "worldgen/biome"), Identifier.fromNamespaceAndPath("minecraft", "plains"));

    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final Map<Long, BlockEntity> blockEntities = new HashMap<>();
    private long clock = 1000;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public List<ServerPlayer> players() {
        return server.getPlayerList().getPlayers().stream().filter(p -> p.level() == this).toList();
    }

    /**
     * This stub plays nothing, unlike the game, which sends the sound to the players near the
     * position except the one given.
     */
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {
        // The game returns the number of players the particles were sent to; this stub always
        // returns 0.
        return 0;
    }

    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean force, boolean always,
            double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        // The game returns whether the particles were sent to this player; this stub always
        // returns false.
        return false;
    }

    public boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.getY() < MIN_Y || pos.getY() > MAX_Y;
    }

    public boolean isLoaded(BlockPos pos) {
        return hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /** Reading an unloaded chunk loads it, until the next tick unloads it again. */
    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return Blocks.VOID_AIR.defaultBlockState();
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4).getBlockState(pos);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos.asLong());
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public boolean hasChunk(int x, int z) {
        return chunkSource.hasChunk(x, z);
    }

    public ChunkAccess getChunk(int x, int z) {
        return chunkSource.getChunk(x, z);
    }

    public int getMinY() {
        return MIN_Y;
    }

    public int getMaxY() {
        return MAX_Y;
    }

    /**
     * Flag 2 sends the block to the players who see it; without flag 16 the neighbours that connect
     * (fences, panes, walls) update their arms. Returns whether the block changed.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) return false;
        BlockPos at = pos.immutable();
        BlockState old = getChunk(at.getX() >> 4, at.getZ() >> 4).setBlockState(at, state);
        if (old == state) return false;
        if (old.getBlock() != state.getBlock() || !state.hasBlockEntity()) blockEntities.remove(at.asLong());
        if (state.hasBlockEntity()) blockEntities.computeIfAbsent(at.asLong(), k -> new BlockEntity(at, state));
        // Only the four horizontal neighbours get shape updates in this stub, and flag 1 is
        // ignored. The game updates all six neighbours and, with flag 1, also notifies
        // neighbouring blocks of the change.
        if ((flags & 2) != 0)
            for (ServerPlayer p : chunkSource.chunkMap.getPlayers(ChunkPos.containing(at), false))
                p.connection.send(new ClientboundBlockUpdatePacket(at, state));
        if ((flags & 16) == 0)
            for (Direction d : Direction.HORIZONTAL) {
                BlockPos n = at.relative(d);
                if (!isLoaded(n)) continue;
                BlockState was = getBlockState(n);
                BlockState now = was.getBlock().updateShape(was, d.getOpposite(), state);
                if (now != was) setBlock(n, now, flags & 2 | 16);
            }
        return true;
    }

    public RegistryAccess registryAccess() {
        // The game returns the server's registries here; this stub returns the empty set.
        return RegistryAccess.EMPTY;
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        // Every position gives plains in this stub, unlike the game, which reads the biome stored
        // for that position.
        return new Holder.Direct<>(new Biome(), Optional.of(PLAINS));
    }

    public long getOverworldClockTime() {
        return server.overworld().clock;
    }

    public void setDayTime(long time) {
        clock = time;
    }

    /** Day from tick 0 to 12000 of each 24000. */
    public boolean isBrightOutside() {
        return getOverworldClockTime() % 24000 < 12000;
    }

    /** One above the highest block of the column that the heightmap counts. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        ChunkAccess chunk = getChunk(x >> 4, z >> 4);
        for (int y = chunk.top(); y >= MIN_Y; y--)
            if (type.counts(chunk.getBlockState(new BlockPos(x, y, z)))) return y + 1;
        return MIN_Y;
    }

    public void tick() {
        clock++;
        chunkSource.tick();
    }
}
