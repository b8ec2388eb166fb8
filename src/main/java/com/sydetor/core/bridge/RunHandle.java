package com.sydetor.core.bridge;

import java.util.concurrent.CompletableFuture;

/** Cancellation + completion handle for a started run. */
public interface RunHandle {

    /**
     * It may be called at any time, including before the process starts, and repeat calls must be
     * harmless.
     */
    void cancel();

    CompletableFuture<RunOutcome> outcome();
}
