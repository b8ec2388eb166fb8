// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.server;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

/**
 * The integrated (singleplayer) server: one overworld, its players and commands, and a thread that
 * ticks 20 times a second and runs the tasks handed to it in between.
 */
public class MinecraftServer {
    private static final long TICK_NANOS = 50_000_000L;

    private final ServerLevel overworld = new ServerLevel(this, Level.OVERWORLD);
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private volatile boolean running;
    private volatile Thread thread;
    private volatile int tickCount;

    public ServerLevel overworld() {
        return overworld;
    }

    public boolean isSingleplayer() {
        return true;
    }

    public boolean isRunning() {
        return running;
    }

    /** Runs the task on the server thread, between two ticks. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public boolean isSameThread() {
        return Thread.currentThread() == thread;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public int getTickCount() {
        return tickCount;
    }

    public Commands getCommands() {
        return commands;
    }

    /**
     * Starts the server thread and returns once {@code started} has run on it. Each tick runs
     * {@code endTick} last; when halted, {@code stopping} runs and then the tasks still waiting.
     */
    public void start(Runnable started, Runnable endTick, Runnable stopping) {
        CountDownLatch up = new CountDownLatch(1);
        running = true;
        thread = new Thread(() -> {
            try {
                overworld.tick();
                started.run();
            } finally {
                up.countDown();
            }
            long next = System.nanoTime();
            while (running) {
                tickCount++;
                // A tick that throws is printed and the loop goes on; the game's server would stop
                // with a crash report.
                guarded(overworld::tick);
                guarded(endTick);
                next += TICK_NANOS;
                runTasksUntil(next);
            }
            guarded(stopping);
            for (Runnable task; (task = tasks.poll()) != null; ) guarded(task);
        }, "Server thread");
        thread.start();
        try {
            up.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void runTasksUntil(long deadline) {
        try {
            for (long left; running && (left = deadline - System.nanoTime()) > 0; ) {
                Runnable task = tasks.poll(left, TimeUnit.NANOSECONDS);
                if (task != null) guarded(task);
            }
        } catch (InterruptedException e) {
            running = false;
        }
    }

    private static void guarded(Runnable r) {
        try {
            r.run();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /** Stops the server; {@code wait} waits for its thread to end (not from the server thread itself). */
    public void halt(boolean wait) {
        running = false;
        Thread t = thread;
        if (wait && t != null && t != Thread.currentThread()) {
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
