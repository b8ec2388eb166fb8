/*
 * Forwards each WorldPort call to the port of whatever world is live at that moment, looked up
 * afresh through SydeTorRuntime. Calls that act on the world throw when none is live, while
 * history, endRun, zone and hurry return empty, zero or nothing instead.
 */
package com.sydetor.game;

import com.sydetor.core.i18n.I18n;
import com.sydetor.core.journal.Journal;
import com.sydetor.core.session.WorldPort;
import com.sydetor.core.zone.Zone;

import java.util.List;
import java.util.Optional;

/** Delegates to the currently live world. */
public final class CurrentWorldPort implements WorldPort {
	/**
	 * Looked up on every call, so a world that stopped or restarted is seen; throws with a
	 * localized message when no world is live.
	 */
	private static WorldPort port() {
		WorldPort p = SydeTorRuntime.worldPort();
		if (p == null) throw new IllegalStateException(I18n.t("msg.noSoloWorld"));
		return p;
	}

	@Override
	public Journal.Outcome undo(int n) {
		return port().undo(n);
	}

	@Override
	public Journal.Outcome redo(int n) {
		return port().redo(n);
	}

	@Override
	public List<Journal.Entry> history() {
		WorldPort p = SydeTorRuntime.worldPort();
		return p == null ? List.of() : p.history();
	}

	@Override
	public String runCommand(String command) throws Exception {
		return port().runCommand(command);
	}

	@Override
	public void beginRun(String toolName, int points) {
		port().beginRun(toolName, points);
	}

	@Override
	public int endRun() {
		// Returns 0 without a live world, so ending a run after the world stopped does not throw.
		WorldPort p = SydeTorRuntime.worldPort();
		return p == null ? 0 : p.endRun();
	}

	@Override
	public Optional<Zone> zone() {
		WorldPort p = SydeTorRuntime.worldPort();
		return p == null ? Optional.empty() : p.zone();
	}

	@Override
	public void clearZone() {
		port().clearZone();
	}

	@Override
	public String giveWand() {
		return port().giveWand();
	}

	@Override
	public void hurry() {
		WorldPort p = SydeTorRuntime.worldPort();
		if (p != null) p.hurry();
	}
}
