package com.sydetor.game;

import com.sydetor.core.geometry.Box;
import com.sydetor.core.geometry.Reach;
import com.sydetor.core.geometry.Vec3i;
import com.sydetor.core.journal.Budget;
import com.sydetor.core.journal.Journal;
import com.sydetor.core.zone.Zone;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CrossCollisionBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.WallSide;

/**
 * Places blocks for one run: checks the zone, the build height and the reach, loads the
 * chunks it needs, journals every change for undo, and hands writes to the reveal while
 * one is active.
 */
public final class WorldEditor {
	/** Normal writes: neighbour and client updates. */
	static final int FLAGS = 3 | 256;
	/** Hidden writes: no client update; the reveal sends the block later. */
	static final int HIDDEN_FLAGS = 1 | 256;
	/** Journal replay flags. */
	static final int RESTORE_FLAGS = 2 | 16 | 256;

	private final ServerLevel level;
	private final Budget budget;
	private final Journal<BlockSnapshot> journal;
	private final Journal.Transaction<BlockSnapshot> tx;
	/**
	 * Ensure is the only way this editor loads chunks, so every load counts toward the lease
	 * budget.
	 */
	private final ChunkLease chunks;
	/** The reveal, or {@code null} when writes are shown at once. */
	private final BuildReveal hidden;
	/** The player's selection, or {@code null} when there is none. */
	private final Zone zone;

	WorldEditor(ServerLevel level, Budget budget, Journal<BlockSnapshot> journal,
	            Journal.Transaction<BlockSnapshot> tx, ChunkLease chunks,
	            BuildReveal hidden, Zone zone) {
		this.level = level;
		this.budget = budget;
		this.journal = journal;
		this.tx = tx;
		this.chunks = chunks;
		this.hidden = hidden;
		this.zone = zone;
	}

	/** The server world this run edits. */
	public ServerLevel level() {
		return level;
	}

	/** The inclusive box the player selected, if any, e.g. to size a build to the zone. */
	public Optional<Zone> zone() {
		return Optional.ofNullable(zone);
	}

	/** Whether {@code pos} may be written: inside the zone, or anywhere when there is none. */
	public boolean mayWrite(BlockPos pos) {
		return zone == null || zone.contains(pos.getX(), pos.getY(), pos.getZ());
	}

	public Budget budget() {
		return budget;
	}

	public BlockState get(BlockPos pos) {
		return level.getBlockState(pos);
	}

	/** Checks that {@code pos} may be written and loads its chunk; throws a {@link ToolException} otherwise. */
	public void require(BlockPos pos) {
		if (zone != null && !zone.contains(pos.getX(), pos.getY(), pos.getZ()))
			throw outsideZone("Position " + fmt(pos));
		if (level.isOutsideBuildHeight(pos))
			throw new ToolException("y=" + pos.getY() + " is outside the build height ("
				+ level.getMinY() + " to " + level.getMaxY()
				+ "). Nothing was placed.");
		// Shifting by 4 gives the chunk coordinate and floors for negatives: x=-1 is chunk -1.
		if (!chunks.ensure(pos.getX() >> 4, pos.getZ() >> 4))
			throw tooFar("Position " + fmt(pos));
	}

	/** {@link #require} for a whole box. */
	public void requireBox(Box box) {
		if (zone != null && !zone.containsBox(box))
			throw outsideZone("The area " + fmt(box.min()) + " to " + fmt(box.max()));
		requireBoxForReading(box);
	}

	/** Checks height and reach for a box that is only read; the zone is not checked. */
	public void requireBoxForReading(Box box) {
		// Checked before any chunk loads, so an out-of-height box loads nothing.
		if (box.min().y() < level.getMinY() || box.max().y() > level.getMaxY())
			throw new ToolException("The area y=" + box.min().y() + ".." + box.max().y()
				+ " is outside the build height (" + level.getMinY()
				+ " to " + level.getMaxY()
				+ "). Nothing was placed.");
		// floorDiv rounds toward negative infinity: x -17..15 spans chunks -2 to 0.
		for (var cx = Math.floorDiv(box.min().x(), 16);
			 cx <= Math.floorDiv(box.max().x(), 16); cx++)
			for (var cz = Math.floorDiv(box.min().z(), 16);
				 cz <= Math.floorDiv(box.max().z(), 16); cz++)
				if (!chunks.ensure(cx, cz))
					throw tooFar("Part of the area (chunk " + cx + ", " + cz + ")");
	}

	/** Loads the box's chunks within reach; returns how many could not be loaded. */
	public int loadWithinReach(Box box) {
		// Unlike requireBoxForReading, this keeps going past refused chunks and only counts them.
		int absent = 0;
		for (var cx = Math.floorDiv(box.min().x(), 16);
			 cx <= Math.floorDiv(box.max().x(), 16); cx++)
			for (var cz = Math.floorDiv(box.min().z(), 16);
				 cz <= Math.floorDiv(box.max().z(), 16); cz++)
				if (!chunks.ensure(cx, cz))
					absent++;
		return absent;
	}

	/**
	 * Place a block, journaling it for undo and scheduling it for the reveal if active.
	 *
	 * @return true if the world changed.
	 */
	public boolean set(BlockPos pos, BlockState state) {
		if (zone != null && !zone.contains(pos.getX(), pos.getY(), pos.getZ()))
			throw outsideZone("The block at " + fmt(pos));
		// Connections are settled before the comparison so a fence already in place, connected,
		// isn't rewritten.
		state = settleConnections(pos, state);
		BlockState old = level.getBlockState(pos);
		// Reference comparison is enough because block states are shared instances.
		if (old == state) return false;
		// Journaled before the write so the snapshot holds the old block entity data.
		journal.record(tx, pos.asLong(), snapshot(level, pos, old));
		if (hidden != null) {
			// Written without the client update so the block stays hidden until the reveal sends
			// it.
			level.setBlock(pos, state, HIDDEN_FLAGS);
			hidden.note(level, pos);
		} else {
			level.setBlock(pos, state, FLAGS);
		}
		return true;
	}

	/** Fences, panes and walls with no connection set get their connections from the neighbours. */
	private BlockState settleConnections(BlockPos pos, BlockState state) {
		var block = state.getBlock();
		if (block instanceof CrossCollisionBlock) {
			for (var arm : CrossCollisionBlock.PROPERTY_BY_DIRECTION.values())
				if (state.getValue(arm)) return state; // author stated them
		} else if (block instanceof WallBlock) {
			for (var arm : List.of(WallBlock.NORTH, WallBlock.EAST, WallBlock.SOUTH, WallBlock.WEST))
				if (state.getValue(arm) != WallSide.NONE) return state;
		} else return state;
		// Only a fence, pane or wall with no arm set reaches this; every arm then comes from the
		// neighbours.
		return Block.updateFromNeighbourShapes(state, level, pos);
	}

	/** The state and block-entity NBT at {@code pos}, for the journal. */
	static BlockSnapshot snapshot(ServerLevel level, BlockPos pos, BlockState old) {
		var holder = level.getBlockEntity(pos);
		// Full metadata keeps the block entity's id and position, so it can be restored at undo.
		var saved = holder == null ? null : holder.saveWithFullMetadata(level.registryAccess());
		return new BlockSnapshot(old, saved);
	}

	/** The shared reason for a write outside the box: the player's selection, not ours. */
	private ToolException outsideZone(String what) {
		// Only called when zone is non-null, which every caller checks first.
		return new ToolException(what + " is outside the zone the player selected (x "
			+ zone.min().x() + ".." + zone.max().x() + ", y "
			+ zone.min().y() + ".." + zone.max().y() + ", z "
			+ zone.min().z() + ".." + zone.max().z()
			+ "). Nothing outside the zone is ever changed. Build"
			+ " inside the zone: you may look outside it, but not write there.");
	}

	private static String fmt(Vec3i v) {
		return v.x() + " " + v.y() + " " + v.z();
	}

	private static ToolException tooFar(String what) {
		return new ToolException(what + " is too far from the player to be loaded"
			+ " (the AI can reach about " + Reach.blocks()
			+ " blocks around the player, with at most " + Reach.MAX_NEW_CHUNKS_PER_RUN
			+ " extra chunks per build), or it is outside the world."
			+ " Nothing was placed. Build closer to the player.");
	}

	private static String fmt(BlockPos p) {
		return p.getX() + " " + p.getY() + " " + p.getZ();
	}
}
