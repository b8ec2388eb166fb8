package com.sydetor.game;

import com.sydetor.core.geometry.Vec3i;
import com.sydetor.core.reveal.RevealPlanner;
import com.sydetor.core.reveal.RevealSettings;
import com.sydetor.core.reveal.Shell;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Drip-feeds a run's hidden blocks to the clients so a build materialises over time rather than
 * appearing at once. The blocks are already placed on the server; only the packets that show them
 * are deferred. Once the wave is done, the blocks around what was revealed are sent again so the
 * edges look right.
 */
public final class BuildReveal {
	/** How many shell blocks are re-sent per tick. */
	private static final int SHELL_PER_TICK = 600;
	/**
	 * Caps place sounds so a tick revealing hundreds of blocks doesn't play hundreds of sounds.
	 */
	private static final int MAX_SOUNDS_PER_TICK = 2;

	private final Supplier<RevealSettings> settings;
	private final RevealPlanner planner = new RevealPlanner();
	/** Positions written since the last commit. */
	private final List<Vec3i> building = new ArrayList<>();
	/** Positions the wave has sent, waiting for their shell. */
	private final Set<Vec3i> revealed = new LinkedHashSet<>();
	private final ArrayDeque<BlockPos> shell = new ArrayDeque<>();
	private final RandomSource random = RandomSource.create();
	private ServerLevel level;
	private volatile CompletableFuture<Void> idle = CompletableFuture.completedFuture(null);

	public BuildReveal(Supplier<RevealSettings> settings) {
		this.settings = settings;
	}

	/** Whether a reveal is wanted and someone is there to see it. */
	public boolean active(ServerLevel world) {
		return settings.get().on() && !world.players().isEmpty();
	}

	/** Remembers a hidden write; a write in another level first flushes the previous one. */
	public void note(ServerLevel there, BlockPos pos) {
		// Pending positions only make sense in their own level, so a switch flushes everything
		// before the level reference is replaced.
		if (level != null && level != there) {
			commit();
			flushNow();
		}
		level = there;
		building.add(new Vec3i(pos.getX(), pos.getY(), pos.getZ()));
	}

	/** Hands the written positions to the planner. */
	public void commit() {
		if (building.isEmpty()) return;
		planner.add(building);
		building.clear();
		// A fresh future only when the last one finished, so callers already waiting keep the same
		// one.
		if (idle.isDone()) idle = new CompletableFuture<>();
	}

	/** Completes once everything committed has been sent, shell included. */
	public CompletableFuture<Void> whenIdle() {
		return idle;
	}

	public void hurry() {
		planner.hurry();
	}

	public void tick() {
		if (level == null) return;
		RevealSettings s = settings.get();
		List<Vec3i> now = planner.next(s.targetTicks());
		int sounds = 0;
		for (Vec3i v : now) {
			BlockPos pos = new BlockPos(v.x(), v.y(), v.z());
			BlockState state = send(pos);
			// Air is still recorded so its neighbours get the shell resend, even though it gets no
			// sound or particle.
			revealed.add(v);
			if (state.isAir()) continue;
			if (s.sounds() && sounds < MAX_SOUNDS_PER_TICK) {
				sounds++;
				level.playSound(null, pos, state.getSoundType().getPlaceSound(), SoundSource.BLOCKS, 0.4F,
					0.85F + random.nextFloat() * 0.3F);
			}
			// About one in six solid blocks gets a particle.
			if (random.nextInt(6) == 0)
				level.sendParticles(ParticleTypes.END_ROD, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 1,
					0.2, 0.2, 0.2, 0.0);
		}
		// The shell goes only after the whole wave, so edges are resent once instead of per batch.
		if (planner.isEmpty()) {
			if (!revealed.isEmpty()) buildShell();
			for (int i = 0; i < SHELL_PER_TICK && !shell.isEmpty(); i++)
				send(shell.poll());
			// Idle only when no planned, revealed or shell position is left; positions still in
			// building don't count until commit.
			if (shell.isEmpty() && revealed.isEmpty()) idle.complete(null);
		}
	}

	/** Sends everything still held back, at once. */
	public void flushNow() {
		try {
			commit();
			if (level != null) {
				for (Vec3i v : planner.drainAll()) {
					send(new BlockPos(v.x(), v.y(), v.z()));
					revealed.add(v);
				}
				if (!revealed.isEmpty()) buildShell();
				while (!shell.isEmpty())
					send(shell.poll());
			}
		} finally {
			// Completed even if sending throws, so endRun waiters are never left hanging.
			idle.complete(null);
		}
	}

	/** Tries a final flush and then drops all reveal state, whatever happened. */
	public void giveUp() {
		// The finally clears state even when flushNow throws; the return only swallows the
		// exception.
		try {
			flushNow();
		} catch (RuntimeException e) {
			return;
		} finally {
			building.clear();
			planner.drainAll();
			revealed.clear();
			shell.clear();
			idle.complete(null);
		}
	}

	private void buildShell() {
		for (Vec3i v : Shell.around(revealed, this::worthResending))
			shell.add(new BlockPos(v.x(), v.y(), v.z()));
		// Cleared here so the same positions are not shelled twice.
		revealed.clear();
	}

	private boolean worthResending(Vec3i v) {
		BlockPos pos = new BlockPos(v.x(), v.y(), v.z());
		// Air and unloaded or out-of-height neighbours are skipped; loading them just to resend
		// would be wasted work.
		return !level.isOutsideBuildHeight(pos) && level.isLoaded(pos) && !level.getBlockState(pos).isAir();
	}

	/** Sends the block (and its block-entity data) to every player tracking its chunk. */
	private BlockState send(BlockPos pos) {
		BlockState state = level.getBlockState(pos);
		ClientboundBlockUpdatePacket packet = new ClientboundBlockUpdatePacket(pos, state);
		// Only states that carry a block entity are looked up, so chests etc. show their contents
		// after reveal.
		BlockEntity be = state.hasBlockEntity() ? level.getBlockEntity(pos) : null;
		Packet<ClientGamePacketListener> data = be == null ? null : be.getUpdatePacket();
		// Only players already tracking the chunk get packets; others will receive the block with
		// the chunk.
		for (ServerPlayer p : level.getChunkSource().chunkMap.getPlayers(ChunkPos.containing(pos), false)) {
			p.connection.send(packet);
			if (data != null) p.connection.send(data);
		}
		return state;
	}
}
