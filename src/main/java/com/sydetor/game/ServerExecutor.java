package com.sydetor.game;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import net.minecraft.server.MinecraftServer;

/** Runs jobs on the server thread, where the world may be read and changed. */
public final class ServerExecutor {

    private final MinecraftServer server;

    public ServerExecutor(MinecraftServer server) {
        this.server = server;
    }

    /**
     * Runs the job on the server thread and waits for its result: inline when already on it. The
     * job's own exception is rethrown as it is, not wrapped.
     */
    public <T> T call(Callable<T> job) throws Exception {
        // Running inline keeps the server thread from waiting on a job queued behind itself, which
        // would never run.
        if (server.isSameThread()) {
            return job.call();
        }
        CompletableFuture<T> result = new CompletableFuture<>();
        server.execute(() -> {
            try {
                result.complete(job.call());
            } catch (Throwable failed) {
                result.completeExceptionally(failed);
            }
        });
        try {
            // Waits with no timeout; an interrupt reaches the caller as InterruptedException.
            return result.get();
        } catch (ExecutionException e) {
            if (e.getCause() instanceof Exception cause) throw cause;
            if (e.getCause() instanceof Error error) throw error;
            // Reached only for a cause that is neither an Exception nor an Error.
            throw e;
        }
    }

    /** Queues the job on the server thread without waiting. */
    public void post(Runnable job) {
        server.execute(job);
    }
}
