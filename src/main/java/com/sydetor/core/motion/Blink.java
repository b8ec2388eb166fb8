package com.sydetor.core.motion;

/**
 * The shared cursor blink: one pure curve, callable from code that has no clock of
 * its own.
 */
public final class Blink {

    private Blink() {}

    /** Solid span after the last keystroke before blinking starts. */
    private static final long SOLID_MILLIS = 600;
    /** One full blink cycle: dim then relit. */
    private static final long PERIOD_MILLIS = 1060;

    /**
     * Brightness multiplier for the cursor, 1.0 right after the last keystroke, then a
     * cosine blink. Anchored to the last key so typing reads as solid, instant feedback.
     */
    public static float alpha(long sinceKeyMillis) {
        // Anything up to and including 600 ms stays fully lit, so a negative gap is also solid.
        if (sinceKeyMillis <= SOLID_MILLIS) return 1f;
        // Phase runs 0 to 1 in each period; 1130 ms since the key gives 530/1060 = 0.5, the
        // dimmest point.
        double phase = ((sinceKeyMillis - SOLID_MILLIS) % PERIOD_MILLIS) / (double) PERIOD_MILLIS;
        // Cosine takes the brightness from 1.0 down to 0.0 and back over one period.
        return (float) (0.5 + 0.5 * Math.cos(Math.PI * 2 * phase));
    }
}
