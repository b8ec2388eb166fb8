package com.sydetor.game;

import com.sydetor.core.commands.CommandGuard;
import com.sydetor.core.journal.Budget;
import com.sydetor.core.journal.Journal;
import com.sydetor.core.reveal.RevealSettings;
import com.sydetor.core.zone.Zone;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;

/**
 * The per-world state of CRAFT AI: the zone selection, the open build scope, and one undo journal
 * per dimension.
 *
 * <p>Outside of a scope every call works in the player's current dimension; inside a scope it
 * works in the dimension the player was in when the scope opened.</p>
 */
public final class WorldSession {
    /** Default and maximum per-scope block budget. */
    public static final int DEFAULT_LIMIT = 100_000;

    /** How many build steps each journal keeps undoable. */
    public static final int JOURNAL_DEPTH = 50;

    /** Prefix of the reply a command gives when it printed no chat output. */
    public static final String SILENT_RESULT = "Command ran (result ";

    /** Cap on the block snapshots each per-dimension journal may keep. */
    public static final long JOURNAL_BLOCKS = 400_000L;

    private final MinecraftServer server;
    /** Animates a build step by step, depending on the reveal settings. */
    private final BuildReveal reveal;

    /** Everything a scope needs from the world, fetched once when the scope opens. */
    private static final class Run {
        /**
         * The scope keeps the dimension it opened in, so a player changing dimension mid-build
         * does not move the build.
         */
        final ServerLevel level;
        final Journal<BlockSnapshot> journal;
        final String label;
        final Budget budget;
        final ChunkLease chunks;
        /**
         * Replaced by a fresh transaction at each checkpoint, so it always holds only the changes
         * since the last committed step.
         */
        Journal.Transaction<BlockSnapshot> tx;
        /** Build steps of this scope already committed to the journal. */
        int committed;

        Run(ServerLevel level, Journal<BlockSnapshot> journal, String label, Budget budget,
                ChunkLease chunks) {
            this.level = level;
            this.journal = journal;
            this.label = label;
            this.budget = budget;
            this.chunks = chunks;
            // The transaction opens here, so every scope has one from the start and endRun can
            // always commit it.
            this.tx = journal.begin(label);
        }
    }

    private final ZoneService zones = new ZoneService();
    /**
     * One journal per dimension, so undo in one dimension never restores cells from another.
     */
    private final Map<ResourceKey<Level>, Journal<BlockSnapshot>> journals = new HashMap<>();
    private int limit = DEFAULT_LIMIT;

    /** The open scope, or {@code null} at rest. */
    private Run run;

    public WorldSession(MinecraftServer server) {
        this(server, RevealSettings::off);
    }

    public WorldSession(MinecraftServer server, Supplier<RevealSettings> revealSettings) {
        this.server = server;
        this.reveal = new BuildReveal(revealSettings);
    }

    public MinecraftServer server() {
        return server;
    }

    public ZoneService zones() {
        return zones;
    }

    public Optional<Zone> zone() {
        return zones.zone();
    }

    /** The server's first player. */
    public ServerPlayer player() {
        List<ServerPlayer> players = server.getPlayerList().getPlayers();
        if (players.isEmpty()) {
            throw new ToolException("No player is in the world.");
        }
        return players.get(0);
    }

    /** The dimension a build is working in: the scope's, else the player's current one. */
    private ServerLevel currentLevel() {
        return run != null ? run.level : player().level();
    }

    private Journal<BlockSnapshot> journal(ServerLevel level) {
        // Journals are created lazily, the first time a dimension is built in, undone or asked for
        // its history.
        return journals.computeIfAbsent(level.dimension(),
                k -> new Journal<>(JOURNAL_DEPTH, JOURNAL_BLOCKS));
    }

    /** Sets the block budget used by scopes opened from now on. */
    public void setLimit(int blocks) {
        this.limit = blocks;
    }

    public int limit() {
        return limit;
    }

    /** Opens a scope in the player's current dimension with the session's limit. */
    public void beginRun(String label) {
        beginRun(label, limit);
    }

    /**
     * Opens a scope with the given block budget, clamped to 1..{@link #DEFAULT_LIMIT}. The clamped
     * value also becomes the session's limit. An already open scope is ended first.
     */
    public void beginRun(String label, int blocks) {
        if (run != null) {
            endRun();
        }
        // Out-of-range budgets are clamped, not rejected: 0 becomes 1, and 250000 becomes 100000.
        // The clamped value is stored as the new session limit.
        limit = Math.max(1, Math.min(DEFAULT_LIMIT, blocks));
        ServerPlayer player = player();
        ServerLevel level = player.level();
        // The chunk lease is centred on the player's chunk when the scope opens and is held until
        // endRun releases it.
        ChunkLease chunks = new ChunkLease(level, player.chunkPosition().x(), player.chunkPosition().z());
        run = new Run(level, journal(level), label, new Budget(limit), chunks);
    }

    /** Blocks the open transaction has changed so far, or {@code -1} at rest. */
    public int changedBlocks() {
        return run == null ? -1 : run.tx.size();
    }

    /** Closes the scope and commits its transaction to the journal. Idempotent. Returns the change. */
    public int endRun() {
        Run r = run;
        // The field is cleared before committing, so a commit that throws still leaves the session
        // at rest and a second call returns 0.
        run = null;
        if (r == null) {
            return 0;
        }
        int changed = r.tx.size();
        try {
            r.journal.commit(r.tx);
        } finally {
            r.chunks.release();
        }
        return changed;
    }

    /** Flushes the reveal and ends any open scope, ignoring failures of either. */
    public void close() {
        try {
            // Each step is guarded on its own, so a failing flush cannot keep the scope from being
            // committed.
            reveal.flushNow();
        } catch (RuntimeException ignored) {
            // endRun below still has to run.
        }
        try {
            endRun();
        } catch (RuntimeException ignored) {
            // Nothing more to do while closing.
        }
    }

    /**
     * Builds inside the open scope, or inside an ad-hoc scope that is committed when the body
     * returns. Run it on the server thread.
     */
    public <T> T edit(String label, Function<WorldEditor, T> body) {
        boolean adHoc = run == null;
        if (adHoc) {
            // An ad-hoc scope uses the session limit and the player's current dimension.
            beginRun(label);
        }
        Run r = run;
        // An ad-hoc scope writes directly; only an open scope may go through the reveal animation.
        BuildReveal hide = adHoc || !reveal.active(r.level) ? null : reveal;
        try {
            // Refuse to build when the selected zone lies in another dimension.
            String zoneDimension = zones.dimension();
            String here = r.level.dimension().identifier().toString();
            // The check only applies while a zone is actually selected and its dimension is known;
            // without a zone, building in any dimension goes ahead.
            if (zones.zone().isPresent() && zoneDimension != null && !zoneDimension.equals(here)) {
                throw new ToolException("The zone the player selected is in another dimension ("
                        + zoneDimension + "); this build is in " + here + ". Nothing was placed."
                        + " The player can clear the zone (/zone clear) or go back to that dimension.");
            }
            return body.apply(new WorldEditor(r.level, r.budget, r.journal, r.tx, r.chunks, hide,
                    zones.zone().orElse(null)));
        } finally {
            // Runs even when the body throws, so the reveal gets whatever was already placed
            // before the failure.
            reveal.commit();
            if (adHoc) {
                endRun();
            }
        }
    }

    /** Resolves when the reveal has shown everything handed to it. */
    public CompletableFuture<Void> revealIdle() {
        reveal.commit();
        return reveal.whenIdle();
    }

    /** Lets the reveal drain at full speed. */
    public void hurryReveal() {
        reveal.hurry();
    }

    /** Writes out everything the reveal still holds. */
    public void flushReveal() {
        reveal.flushNow();
    }

    /** The server thread's tick for the reveal animation. */
    public void tickReveal() {
        try {
            reveal.tick();
        } catch (RuntimeException e) {
            SydeTorRuntime.LOGGER.error("CRAFT AI: the build animation failed; the rest of the build is shown at once", e);
            // Later ticks show the rest of the build at once and stop animating it.
            reveal.giveUp();
        }
    }

    /** Commits the open transaction as its own build step, so it can be undone on its own. */
    private void checkpoint() {
        // An empty transaction is not committed, so undo never spends a step on a build that
        // changed nothing.
        if (run != null && run.tx.size() > 0) {
            run.journal.commit(run.tx);
            run.tx = run.journal.begin(run.label);
            run.committed++;
        }
    }

    public Journal.Outcome undo(int n) {
        // The open transaction is committed first, so undo also reaches changes made since the
        // last step.
        checkpoint();
        ServerLevel level = currentLevel();
        Journal.Outcome out = journal(level).undo(n, (key, snap) -> restore(level, key, snap));
        if (run != null) {
            // The step counter drops by the steps actually undone. Undo may reach back past the
            // scope into older history, so the counter is floored at 0.
            run.committed = Math.max(0, run.committed - out.transactions());
        }
        return out;
    }

    /** Undoes at most the build steps committed by the open scope, never earlier history. */
    public Journal.Outcome undoOwnRun(int n) {
        if (run == null) {
            throw new ToolException("No build is running.");
        }
        checkpoint();
        if (run.committed == 0) {
            throw new ToolException("Nothing built in this request can be undone yet."
                    + " While a zone is selected you can only undo what you built in this request.");
        }
        ServerLevel level = run.level;
        Journal.Outcome out = journal(level).undo(
                Math.min(n, run.committed), (key, snap) -> restore(level, key, snap));
        run.committed = Math.max(0, run.committed - out.transactions());
        return out;
    }

    public Journal.Outcome redo(int n) {
        checkpoint();
        ServerLevel level = currentLevel();
        // Redo does not change the committed count, so steps redone here are not seen by
        // undoOwnRun.
        return journal(level).redo(n, (key, snap) -> restore(level, key, snap));
    }

    /** History of the current dimension. */
    public List<Journal.Entry> history() {
        return journal(currentLevel()).history();
    }

    /**
     * Puts one cell back to the target state (flag 274), reloads its block entity from the
     * snapshot's NBT, and returns a snapshot of what was replaced.
     */
    private static BlockSnapshot restore(ServerLevel level, long key, BlockSnapshot target) {
        BlockPos pos = BlockPos.of(key);
        BlockState current = level.getBlockState(pos);
        // The replaced state is captured before writing, so the journal can reverse this restore
        // with the snapshot it returns.
        BlockSnapshot replaced = WorldEditor.snapshot(level, pos, current);
        level.setBlock(pos, target.state(), WorldEditor.RESTORE_FLAGS);
        CompoundTag nbt = target.nbt();
        if (nbt != null) {
            BlockEntity be = level.getBlockEntity(pos);
            if (be != null) {
                // Block entity data is only loaded when the snapshot has NBT and the restored
                // state created a block entity. Load problems are discarded.
                be.loadWithComponents(
                        TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), nbt));
            }
        }
        return replaced;
    }

    /**
     * Runs a command as the player through the vanilla dispatcher and returns its chat output, or
     * a short result line when it printed nothing.
     */
    public String runCommand(String command) {
        String cmd = CommandGuard.normalize(command);
        // Checked after normalizing, so input that normalizes to nothing is also rejected.
        if (cmd.isEmpty()) {
            throw new ToolException("The command is empty.");
        }
        String denied = CommandGuard.denied(cmd);
        if (denied != null) {
            throw new ToolException("The command '" + denied + "' is not allowed for the AI."
                    + CommandGuard.hint(denied));
        }
        ServerPlayer player = player();
        ServerLevel level = currentLevel();
        StringBuilder out = new StringBuilder();
        CommandSource capture = new CommandSource() {
            @Override
            public void sendSystemMessage(Component message) {
                // Each message goes on its own line, with no leading newline before the first.
                if (out.length() > 0) {
                    out.append('\n');
                }
                out.append(message.getString());
            }

            @Override
            public boolean acceptsSuccess() {
                return true;
            }

            @Override
            public boolean acceptsFailure() {
                return true;
            }

            @Override
            public boolean shouldInformAdmins() {
                return false;
            }
        };
        // The command runs at the player's position but in the build's dimension, which during a
        // scope may not be the one the player is in now. It has full permissions.
        CommandSourceStack stack = new CommandSourceStack(capture,
                player.position(), player.getRotationVector(), level,
                PermissionSet.ALL_PERMISSIONS, Component.literal("CRAFT AI"), server)
                .withEntity(player);
        try {
            int result = server.getCommands().getDispatcher().execute(cmd, stack);
            String text = out.toString().strip();
            // Matches SILENT_RESULT, so callers can tell that the command printed nothing.
            return text.isEmpty() ? SILENT_RESULT + result + ")." : text;
        } catch (CommandSyntaxException | RuntimeException e) {
            throw new ToolException("Command failed: " + e.getMessage());
        }
    }
}
