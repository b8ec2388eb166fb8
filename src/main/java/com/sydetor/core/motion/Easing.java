package com.sydetor.core.motion;

/** Easing curves over a progress from 0 to 1. Each clamps its progress to that range first. */
public final class Easing {

    private Easing() {
    }

    public static float clamp01(float t) {
        // NaN fails t <= 0, and Math.min returns NaN, so a NaN progress passes through unclamped.
        return t <= 0f ? 0f : Math.min(t, 1f);
    }

    /** From {@code a} at 0 to {@code b} at 1. */
    public static float lerp(float a, float b, float t) {
        return a + (b - a) * clamp01(t);
    }

    public static float smoothstep(float t) {
        float c = clamp01(t);
        return c * c * (3f - 2f * c);
    }

    public static float outCubic(float t) {
        float u = 1f - clamp01(t);
        return 1f - u * u * u;
    }

    /** Exactly 0 at or below 0 and exactly 1 at or above 1. */
    public static float inOutCubic(float t) {
        float c = clamp01(t);
        if (c >= 1f) return 1f;
        // The two halves meet at 0.5: 4 × 0.125 = 0.5, and 1 − 1/2 = 0.5.
        if (c < 0.5f) return 4f * c * c * c;
        float u = -2f * c + 2f;
        return 1f - u * u * u / 2f;
    }

    /** 0 at both ends and 1 in the middle. */
    public static float bell(float t) {
        // At t = 1 the sine of Math.PI is about 1.2e-16, so the result is tiny but not exactly 0.
        return (float) Math.sin(Math.PI * clamp01(t));
    }
}
