package com.sydetor.game;

import com.sydetor.SydeTorMod;
import com.sydetor.core.geometry.Reach;

import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongList;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

/**
 * Gives one run a hold on every chunk it has to load — and takes it back.
 *
 * <ul>
 *   <li><b>Ticket:</b> a chunk that isn't loaded is loaded under a ticket, which the lease keeps
 *       until {@link #release()}.</li>
 *   <li><b>Range guard:</b> an unloaded chunk outside the player's reach is refused before
 *       anything loads, so a wrong coordinate can't become a server lock-up.</li>
 *   <li><b>Budget:</b> at most 900 chunks are held for one run.</li>
 * </ul>
 */
final class ChunkLease {
	private final ServerLevel level;
	/** The player's chunk when the run started; reach is measured from here. */
	private final int playerChunkX;
	private final int playerChunkZ;
	private final LongList held = new LongArrayList();

	ChunkLease(ServerLevel level, int playerChunkX, int playerChunkZ) {
		this.level = level;
		this.playerChunkX = playerChunkX;
		this.playerChunkZ = playerChunkZ;
	}

	/** Makes sure the chunk is in memory, holding it, within range and the budget. */
	boolean ensure(int cx, int cz) {
		// Chunks already loaded pass without reach or budget checks and are not counted.
		if (level.hasChunk(cx, cz)) return true;
		// Refused before any ticket is added, so a far or over-budget request loads nothing.
		if (!Reach.within(playerChunkX, playerChunkZ, cx, cz) || held.size() >= Reach.MAX_NEW_CHUNKS_PER_RUN) return false;
		level.getChunkSource().addTicketWithRadius(SydeTorMod.REACH_TICKET, new ChunkPos(cx, cz), 0);
		// Recorded before loading so release removes the ticket even if the load below fails.
		held.add(ChunkPos.pack(cx, cz));
		// Forces the load now; the ticket alone would only load it later.
		level.getChunk(cx, cz);
		return level.hasChunk(cx, cz);
	}

	/** How many chunks this lease holds. */
	int held() {
		return held.size();
	}

	/** Removes every ticket this lease added. */
	void release() {
		// Every ticket added is removed exactly once; the list is cleared so a second release does
		// nothing.
		for (int i = 0; i < held.size(); i++) {
			long pos = held.getLong(i);
			level.getChunkSource().removeTicketWithRadius(SydeTorMod.REACH_TICKET,
				new ChunkPos(ChunkPos.getX(pos), ChunkPos.getZ(pos)), 0);
		}
		held.clear();
	}
}
