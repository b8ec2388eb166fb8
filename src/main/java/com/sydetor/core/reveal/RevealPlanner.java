package com.sydetor.core.reveal;

import com.sydetor.core.geometry.Vec3i;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * Paces a large block change into a trickle of live reveals per server tick, or, once asked to
 * hurry, a swift catch-up that finishes it in about a second.
 *
 * <p>Blocks are queued in batch order and released at the number per tick needed to land them all
 * inside the chosen build time, never below a floor that keeps the reveal alive. {@link #hurry()}
 * compresses what remains to roughly one second, and {@link #drainAll()} hands over everything still
 * queued in a single pass.
 */
public final class RevealPlanner {
	/** Floor on blocks per tick, so live reveal never degrades into single-block pauses. */
	public static final int MIN_PER_TICK = 3;
	/** Cap on blocks per tick, so even a huge build never stalls the main thread. */
	public static final int MAX_PER_TICK = 300;
	/** A hurry-up compresses the remaining reveal into about this many ticks (one second). */
	public static final int HURRY_TICKS = 20;
	/** Per-tick cap while hurrying — high, because a second of catch-up can't be animation time. */
	public static final int HURRY_MAX_PER_TICK = 20_000;

	/**
	 * Order is fixed once at add time: later batches wait behind earlier ones, and each batch is
	 * sorted on its own, not merged into one global order.
	 */
	private final ArrayDeque<Vec3i> queue = new ArrayDeque<>();
	/** The highest rate chosen since the queue was last empty; it never drops while blocks remain. */
	private int rate;
	/** Set by {@link #hurry()}; switches the release to the swift catch-up pace. */
	private boolean hurry;

	/** Queue a batch, reordered into the fill order. */
	public void add(Collection<Vec3i> batch) {
		queue.addAll(order(batch));
	}

	/**
	 * Reorder a batch into the fill order: bottom-to-top layers (by world y, ascending), so supports
	 * exist before anything is placed above them, and, within a layer, outward from the batch's
	 * horizontal centre. Ties on distance are broken by x, then z, so the order is deterministic.
	 */
	public static List<Vec3i> order(Collection<Vec3i> batch) {
		List<Vec3i> out = new ArrayList<>(batch);
		if (out.size() < 2)
			return out;
		double cx = 0, cz = 0;
		for (Vec3i v : out) {
			cx += v.x();
			cz += v.z();
		}
		double mx = cx / out.size(), mz = cz / out.size();
		out.sort(Comparator
				.comparingInt(Vec3i::y)
				.thenComparingDouble(v -> sq(v.x() - mx) + sq(v.z() - mz))
				.thenComparingInt(Vec3i::x)
				.thenComparingInt(Vec3i::z));
		return out;
	}

	private static double sq(double v) {
		return v * v;
	}

	/**
	 * How many to release per tick to finish {@code backlog} blocks near {@code targetTicks}: an even
	 * split, floored to keep the reveal alive and capped at {@code cap}.
	 */
	public static int perTick(int backlog, int targetTicks, int cap) {
		// Ceiling division, so the even split never undershoots: 1000 blocks over 50 ticks gives
		// 20, 1001 gives 21. A target of zero or less counts as one tick.
		int n = (int) Math.ceil((double) backlog / Math.max(1, targetTicks));
		// The floor wins over the cap, so a cap below 3 still releases 3; a backlog of 2 yields 3
		// here and next() trims it to what is queued.
		return Math.max(MIN_PER_TICK, Math.min(cap, n));
	}

	/**
	 * The rate never relaxes while blocks remain, so the reveal keeps a steady pace and tapers
	 * evenly to empty; it resets once the queue is empty.
	 */
	public List<Vec3i> next(int targetTicks) {
		if (queue.isEmpty()) {
			rate = 0;
			hurry = false;
			return List.of();
		}
		// Hurry only shortens the target; a caller asking for fewer than 20 ticks keeps that
		// shorter time.
		int target = hurry ? Math.min(targetTicks, HURRY_TICKS) : targetTicks;
		int cap = hurry ? HURRY_MAX_PER_TICK : MAX_PER_TICK;
		// Recomputing from the shrinking queue would lower the rate as blocks drain, so the
		// largest value so far is kept; a hurry raises it and it stays raised.
		rate = Math.max(rate, perTick(queue.size(), target, cap));
		int n = Math.min(rate, queue.size());
		List<Vec3i> out = new ArrayList<>(n);
		for (int i = 0; i < n; i++)
			out.add(queue.poll());
		// Resetting here as well as at the top means a new batch added after this tick starts from
		// a fresh rate and normal pace.
		if (queue.isEmpty()) {
			rate = 0;
			hurry = false;
		}
		return out;
	}

	/** Empty the queue in one pass, returning everything that was still waiting. */
	public List<Vec3i> drainAll() {
		List<Vec3i> out = new ArrayList<>(queue);
		queue.clear();
		rate = 0;
		hurry = false;
		return out;
	}

	/** Switch to the catch-up pace until the queue is empty. */
	public void hurry() {
		hurry = true;
	}

	public int size() {
		return queue.size();
	}

	public boolean isEmpty() {
		return queue.isEmpty();
	}
}
