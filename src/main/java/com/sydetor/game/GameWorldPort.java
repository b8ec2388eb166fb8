package com.sydetor.game;

import com.sydetor.core.i18n.I18n;
import com.sydetor.core.journal.Journal;
import com.sydetor.core.session.WorldPort;
import com.sydetor.core.zone.Zone;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** {@link WorldPort} on top of {@link WorldSession}; operations on the world go through the server thread. */
public final class GameWorldPort implements WorldPort {
	/** How long endRun waits for the reveal before flushing it at once. */
	private static final long REVEAL_WAIT_SECONDS = 60;

	private final WorldSession session;
	private final ServerExecutor executor;

	GameWorldPort(WorldSession session, ServerExecutor executor) {
		this.session = session;
		this.executor = executor;
	}

	/** Runs the job on the server thread; checked exceptions become {@link IllegalStateException}. */
	private <T> T onServer(Callable<T> job) {
		try {
			return executor.call(job);
		} catch (RuntimeException e) {
			// Runtime exceptions such as ToolException pass through unchanged so the AI sees their
			// text.
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(
				e.getMessage() == null ? e.toString() : e.getMessage(), e);
		}
	}

	@Override
	public Journal.Outcome undo(int n) {
		return onServer(() -> session.undo(n));
	}

	@Override
	public Journal.Outcome redo(int n) {
		return onServer(() -> session.redo(n));
	}

	@Override
	public List<Journal.Entry> history() {
		return onServer(session::history);
	}

	@Override
	public String runCommand(String command) throws Exception {
		// Called directly so checked exceptions reach the caller instead of being wrapped.
		String out = executor.call(() -> session.runCommand(command));
		// The default success text of a command is reduced to an empty string; other output is
		// kept.
		return out != null && out.startsWith(WorldSession.SILENT_RESULT) ? "" : out;
	}

	@Override
	public void beginRun(String toolName, int points) {
		onServer(() -> {
			session.beginRun(toolName, points);
			return null;
		});
	}

	@Override
	public int endRun() {
		// Wait for the reveal to finish; on timeout or failure, send the rest at once.
		try {
			// The future is fetched on the server thread but waited on here; waiting on the server
			// thread would block the ticks that complete it.
			onServer(session::revealIdle).get(REVEAL_WAIT_SECONDS, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			// The interrupt flag is restored before the flush so the caller still sees it.
			Thread.currentThread().interrupt();
			flushNow();
		} catch (ExecutionException | TimeoutException | RuntimeException e) {
			flushNow();
		}
		// The run ends only after the reveal has finished or been flushed.
		return onServer(session::endRun);
	}

	/** Sends every remaining hidden block from the server thread. */
	private void flushNow() {
		try {
			onServer(() -> {
				session.flushReveal();
				return null;
			});
		} catch (RuntimeException ignored) {
			// The blocks are already placed; only their display is affected.
		}
	}

	@Override
	public Optional<Zone> zone() {
		// Read directly, not via the server thread.
		return session.zone();
	}

	@Override
	public void clearZone() {
		onServer(() -> {
			session.zones().clear();
			return null;
		});
	}

	@Override
	public String giveWand() {
		return onServer(() -> {
			ServerPlayer player = session.player();
			ItemStack wand = ZoneWand.create();
			if (!player.getInventory().add(wand))
				player.spawnAtLocation(player.level(), wand); // Drop it when the inventory is full.
			return I18n.t("zone.wandGiven");
		});
	}

	@Override
	public void hurry() {
		// Posted without waiting for the result.
		executor.post(session::hurryReveal);
	}
}
