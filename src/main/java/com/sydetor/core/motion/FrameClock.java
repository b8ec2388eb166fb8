package com.sydetor.core.motion;

/**
 * Measures real time between rendered frames so motion runs on seconds, not ticks.
 */
public final class FrameClock {

    /** Cap on a single delta, so a long freeze does not make motion jump. */
    private static final float MAX_SECONDS = 0.1f;

    private long last;
    private boolean started;

    /** Elapsed seconds since the last tick, capped. 0 on the first call. */
    public float tick(long nowNanos) {
        // The first tick has no earlier frame to compare with, so it only records the time.
        if (!started) {
            started = true;
            last = nowNanos;
            return 0f;
        }
        long deltaNanos = nowNanos - last;
        last = nowNanos;
        // A clock that stands still or steps back yields no motion rather than a negative delta.
        if (deltaNanos <= 0) {
            return 0f;
        }
        // 50 ms gives 0.05 s; a 2 s freeze is held to 0.1 s.
        return Math.min(MAX_SECONDS, deltaNanos / 1_000_000_000f);
    }

    /**
     * Forgets the previous timestamp, so the next tick returns 0 instead of the whole
     * gap since the last frame.
     */
    public void reset() {
        started = false;
    }
}
