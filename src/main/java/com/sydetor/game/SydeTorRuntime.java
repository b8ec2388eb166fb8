package com.sydetor.game;

import com.sydetor.SydeTorMod;
import com.sydetor.core.mcp.McpServer;
import com.sydetor.core.reveal.RevealSettings;
import com.sydetor.core.session.McpEndpoint;
import com.sydetor.core.session.WorldPort;
import com.sydetor.core.zone.Zone;
import com.sydetor.game.tools.Tools;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;

/** Tool-server runtime: one live session per running singleplayer world. */
public final class SydeTorRuntime {
	public static final Logger LOGGER = SydeTorMod.LOGGER;

	private record Live(MinecraftServer server, WorldSession session, McpServer mcp,
	                    McpEndpoint endpoint, WorldPort port) {}

	private static volatile Live live;

	/** Settings source for the reveal; off when none was set. */
	private static volatile Supplier<RevealSettings> revealSettings = RevealSettings::off;

	private SydeTorRuntime() {}

	/** Starts the tool server for this world. Only singleplayer worlds are supported. */
	public static synchronized void start(MinecraftServer server) {
		// Any previous session is closed first, so at most one tool server runs at a time.
		stop();
		// Multiplayer servers leave live null, so every other method reports not running.
		if (!server.isSingleplayer()) return; // Singleplayer only.
		try {
			WorldSession session = new WorldSession(server, () -> revealSettings.get());
			ServerExecutor executor = new ServerExecutor(server);
			// Random bearer token for the local tool server.
			byte[] secret = new byte[32];
			new SecureRandom().nextBytes(secret);
			String token = HexFormat.of().formatHex(secret);
			McpServer mcp = new McpServer(Tools.create(session), token, executor::call);
			mcp.start();
			// live is published only after the server started, so readers never see a half-built
			// session.
			live = new Live(server, session, mcp,
				new McpEndpoint(mcp.uri(), token), new GameWorldPort(session, executor));
			LOGGER.info("CRAFT AI tools listening on {}", mcp.uri());
		} catch (IOException e) {
			LOGGER.error("CRAFT AI could not start its local tool server", e);
		}
	}

	/** Stops the tool server. */
	public static synchronized void stop() {
		Live current = live;
		// Cleared before closing, so ticks and lookups during shutdown already see no session.
		live = null;
		if (current != null) {
			current.mcp().close();
			current.session().close();
			LOGGER.info("CRAFT AI tools stopped");
		}
	}

	public static void setRevealSettings(Supplier<RevealSettings> source) {
		// null falls back to off, so settings.get() never returns from a null source.
		revealSettings = source == null ? RevealSettings::off : source;
	}

	/** Runs the job on the server thread if a world is live and running. */
	public static void onServerThread(Consumer<MinecraftServer> job) {
		// live is read once into a local so a concurrent stop can't null it between the check and
		// use.
		Live current = live;
		if (current != null && current.server().isRunning())
			current.server().execute(() -> job.accept(current.server()));
	}

	/** Live zone from the current session. */
	public static Optional<Zone> zone() {
		Live current = live;
		return current == null ? Optional.empty() : current.session().zone();
	}

	/** Called every tick from the server. */
	public static void tick(MinecraftServer server) {
		Live current = live;
		// Ticks from any other server are ignored.
		if (current != null && current.server() == server) {
			current.session().tickReveal();
			ZoneOutlineTicker.tick(server, current.session());
		}
	}

	/** The endpoint for the running server, for showing the user. Empty when not running. */
	public static Optional<McpEndpoint> endpoint() {
		Live current = live;
		return current == null ? Optional.empty() : Optional.of(current.endpoint());
	}

	/** The live session, or {@code null} when not running. */
	public static WorldSession session() {
		Live current = live;
		return current == null ? null : current.session();
	}

	/** The world port for the live session, or {@code null} when not running. */
	public static WorldPort worldPort() {
		Live current = live;
		return current == null ? null : current.port();
	}
}
