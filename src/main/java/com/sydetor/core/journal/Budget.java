package com.sydetor.core.journal;

/**
 * The cap on how many blocks a single build may write. Below it a call is
 * accepted; above it it is rejected before anything is consumed, never
 * truncated.
 */
public final class Budget {

    public static final int MAX_BUILD_LIMIT = 100_000;

    private final int max;
    private int used;

    public Budget(int max) {
        if (max < 0) throw new IllegalArgumentException("max < 0");
        this.max = max;
    }

    /** Reject if {@code n} more blocks would exceed the cap, without consuming them. */
    public void check(long n) {
        if (n < 0) throw new IllegalArgumentException("negative count: " + n);
        // The arithmetic is in long so max - used cannot overflow, and a huge n compares
        // correctly.
        if (n > (long) max - used) {
            // Clamped so the reported total never wraps: used 10 with n near Long.MAX_VALUE
            // reports Long.MAX_VALUE.
            long requested = n > Long.MAX_VALUE - used ? Long.MAX_VALUE : n + used;
            throw new LimitExceededException(requested, max);
        }
    }

    /** Spend {@code n} blocks against the budget, rejecting first if they do not all fit. */
    public void consume(long n) {
        check(n);
        // The cast is exact because check already proved n fits within max - used, an int.
        used += (int) n;
    }

    public int remaining() {
        return max - used;
    }

    public int max() {
        return max;
    }
}
