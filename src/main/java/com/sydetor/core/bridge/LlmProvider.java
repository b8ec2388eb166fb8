package com.sydetor.core.bridge;

import java.util.function.Consumer;

/**
 * Streams one chat turn: events go to {@code sink}, and the returned handle
 * carries the outcome and cancellation. Contract: never blocks the caller —
 * the backend runs off-thread and {@code sink} is invoked from that thread.
 */
public interface LlmProvider {

    /**
     * Implementations must return at once; sink calls come from the backend thread, not the
     * caller's.
     */
    RunHandle start(RunRequest request, Consumer<ClaudeEvent> sink);
}
