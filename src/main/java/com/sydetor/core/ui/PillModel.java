/*
 * Turns a per-tick agent status into a timed status pill and returns an immutable View for each
 * frame. While the agent is busy the pill shows the tool label or a thinking text. A finish whose
 * seq is above the last one seen starts a result phase (success, failure or cancelled) when the
 * panel is closed, or is dropped silently when it is open. Each result phase resets to IDLE once
 * its duration has passed. Presence eases toward its target at a rate that does not depend on
 * frame rate, and view() derives the collapse, glint, ring and pulse values from the time elapsed.
 */
package com.sydetor.core.ui;

import com.sydetor.core.i18n.I18n;
import com.sydetor.core.motion.Easing;

public final class PillModel {

    /**
     * Total life of each result phase in ms; duration() returns these, and update resets to IDLE
     * once elapsed reaches them.
     */
    public static final long SUCCESS_MS = 1800;
    public static final long FAILURE_MS = 4500;
    public static final long CANCELLED_MS = 700;

    private static final long TEXT_FADE_MS = 160;
    private static final long COLLAPSE_AT = 0;
    private static final long COLLAPSE_MS = 400;
    private static final long GLINT_AT = 400;
    private static final long GLINT_MS = 520;
    private static final long RING_AT = 380;
    private static final long RING_MS = 950;
    /**
     * Success presence starts fading at 1300 ms, 500 ms before the phase ends.
     */
    private static final long SUCCESS_FADE_AT = SUCCESS_MS - 500;
    private static final long FAILURE_FADE_MS = 450;
    private static final long CANCELLED_FADE_AT = 150;
    private static final long PULSE_MS = 1600;

    private static final float APPEAR_RATE = 14f;
    private static final float VANISH_RATE = 8f;
    private static final float MAX_DT = 0.1f;
    /**
     * Marks "no tick yet", so the first update uses dt 0 and leaves presence unchanged.
     */
    private static final long NEVER = Long.MIN_VALUE;

    public enum Mode { IDLE, WORKING, SUCCESS, FAILURE, CANCELLED }

    public record View(Mode mode, String text, float presence,
                       float textAlpha, float collapse, float glint, float ring, float pulse) {
        public boolean visible() {
            return mode != Mode.IDLE && presence > 0.01f;
        }
    }

    private static final View HIDDEN = new View(Mode.IDLE, null, 0f, 0f, 0f, -1f, -1f, 0f);

    /**
     * Highest finish seq already handled; only a larger seq counts as fresh, so each finish is
     * shown at most once.
     */
    private long seen;
    private Mode mode = Mode.IDLE;
    private String text;
    private long since;
    private float presence;
    private long lastNow = NEVER;
    private boolean reduceMotion;

    /** {@code alreadySeen} = último finish ya vivido, para no volver a mostrar un resultado ya visto. */
    public PillModel(long alreadySeen) {
        this.seen = alreadySeen;
    }

    public void reduceMotion(boolean on) {
        this.reduceMotion = on;
    }

    /** Opera un tick con el estado del agente y el estado del panel; devuelve la vista. */
    public View update(long now, Conversation.Status status, boolean panelOpen) {
        // dt in seconds, clamped to [0, 0.1]; a stall or a backwards clock cannot make presence
        // jump.
        float dt = lastNow == NEVER ? 0f : Math.max(0f, Math.min(MAX_DT, (now - lastNow) / 1000f));
        lastNow = now;

        Conversation.Finish finish = status.finish();
        // seen advances even while busy, so a finish that arrives during work is never replayed
        // later.
        boolean fresh = finish != null && finish.seq() > seen;
        if (fresh) {
            seen = finish.seq();
        }

        // Busy overrides everything, including a result phase already running.
        if (status.busy()) {
            mode = Mode.WORKING;
            text = status.tool() != null ? Labels.tool(status.tool()) + "…" : I18n.t("pill.thinking");
        } else if (fresh) {
            if (panelOpen) {
                reset(); // el usuario ya vio el resultado
            } else {
                start(finish, now);
            }
        }

        // During WORKING, since is stale, but duration() is Long.MAX_VALUE there, so the timeout
        // check never fires.
        long elapsed = Math.max(0, now - since);
        if (mode != Mode.IDLE && mode != Mode.WORKING && elapsed >= duration(mode)) {
            reset();
        }

        // With the panel open the target is 0 and the pill fades out at VANISH_RATE.
        float target = (mode != Mode.IDLE && !panelOpen) ? target(status.busy(), elapsed) : 0f;
        float rate = target > presence ? APPEAR_RATE : VANISH_RATE;
        presence += (target - presence) * (1f - (float) Math.exp(-rate * dt));
        presence = Easing.clamp01(presence);

        // Uses the same 0.01 threshold as View.visible(); a working pill whose agent stopped
        // without a fresh finish goes to IDLE once it has faded.
        if (mode == Mode.WORKING && !status.busy() && presence <= 0.01f) {
            reset(); // el agente terminó y la píldora se desvaneció sin resultado
        }
        return mode == Mode.IDLE ? HIDDEN : view(now, elapsed);
    }

    private void start(Conversation.Finish finish, long now) {
        since = now;
        // Read before mode is overwritten; the working text is carried over only when the previous
        // mode was WORKING.
        String workText = mode == Mode.WORKING ? text : null;
        mode = switch (finish.end()) {
            case DONE -> Mode.SUCCESS;
            case FAILED -> Mode.FAILURE;
            case CANCELLED -> Mode.CANCELLED;
        };
        text = mode == Mode.FAILURE ? finish.message() : workText; // éxito/cancelación conservan el texto de trabajo
    }

    private void reset() {
        mode = Mode.IDLE;
        text = null;
        // Presence drops to 0 at once, so the next appearance always starts from fully hidden.
        presence = 0f;
    }

    private static long duration(Mode mode) {
        return switch (mode) {
            case SUCCESS -> SUCCESS_MS;
            case FAILURE -> FAILURE_MS;
            case CANCELLED -> CANCELLED_MS;
            default -> Long.MAX_VALUE;
        };
    }

    private float target(boolean busy, long elapsed) {
        return switch (mode) {
            case IDLE -> 0f;
            case WORKING -> busy ? 1f : 0f;
            case SUCCESS -> elapsed < SUCCESS_FADE_AT ? 1f : 0f;
            // Failure starts fading at 4050 ms, 450 ms before its 4500 ms end.
            case FAILURE -> elapsed < FAILURE_MS - FAILURE_FADE_MS ? 1f : 0f;
            case CANCELLED -> elapsed < CANCELLED_FADE_AT ? 1f : 0f;
        };
    }

    private View view(long now, long elapsed) {
        // Sine pulse in [0, 1] with a 1600 ms period; floorMod keeps the phase non-negative even
        // for negative now.
        float pulse = 0.5f + 0.5f * (float) Math.sin(2 * Math.PI * Math.floorMod(now, PULSE_MS) / PULSE_MS);
        return switch (mode) {
            case IDLE -> HIDDEN;
            case WORKING, FAILURE -> new View(mode, text, presence, 1f, 0f, -1f, -1f, pulse);
            case SUCCESS -> {
                if (reduceMotion) {
                    yield new View(mode, null, presence, 0f, 1f, -1f, -1f, pulse);
                }
                boolean hasText = text != null;
                // Text fades out over the first 160 ms while the pill collapses over 400 ms;
                // without text the pill is collapsed from the start, and text is dropped from the
                // View once collapse reaches 1.
                float collapse = hasText ? Easing.inOutCubic((elapsed - COLLAPSE_AT) / (float) COLLAPSE_MS) : 1f;
                float textAlpha = hasText ? 1f - Easing.smoothstep(elapsed / (float) TEXT_FADE_MS) : 0f;
                // Glint runs from 400 to 920 ms and the ring from 380 to 1330 ms, the ring with
                // linear progress; -1 outside these windows means off.
                float glint = window(elapsed, GLINT_AT, GLINT_MS)
                        ? Easing.inOutCubic((elapsed - GLINT_AT) / (float) GLINT_MS) : -1f;
                float ring = window(elapsed, RING_AT, RING_MS) ? (elapsed - RING_AT) / (float) RING_MS : -1f;
                yield new View(mode, collapse >= 1f ? null : text, presence, textAlpha, collapse, glint, ring, pulse);
            }
            case CANCELLED -> {
                if (reduceMotion) {
                    yield new View(mode, null, presence, 0f, 1f, -1f, -1f, pulse);
                }
                boolean hasText = text != null;
                // Same as success, but the collapse takes 300 ms with no glint or ring, fitting
                // the 700 ms life whose fade starts at 150 ms.
                float collapse = hasText ? Easing.inOutCubic((elapsed - COLLAPSE_AT) / 300f) : 1f;
                float textAlpha = hasText ? 1f - Easing.smoothstep(elapsed / (float) TEXT_FADE_MS) : 0f;
                yield new View(mode, collapse >= 1f ? null : text, presence, textAlpha, collapse, -1f, -1f, pulse);
            }
        };
    }

    private static boolean window(long elapsed, long at, long length) {
        // Half-open interval [at, at + length).
        return elapsed >= at && elapsed < at + length;
    }
}
