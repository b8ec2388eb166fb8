package com.sydetor.core.journal;

/**
 * Raised when a build asks for more blocks than the per-build cap allows.
 * The message tells the caller how to split the work.
 */
public final class LimitExceededException extends RuntimeException {

    public LimitExceededException(long requested, int max) {
        // requested is the running total including blocks already used, not just the latest call.
        super("Limit exceeded: " + requested + " blocks requested, maximum " + max
                + " per build. Split the work into smaller steps or use a smaller area.");
    }
}
