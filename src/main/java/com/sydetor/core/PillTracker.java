package com.sydetor.core;

/**
 * The activity pill's state as plain data: which phase the pill shows, how bright it is, and
 * where the finish animation has got to. A running turn shows WORKING; a finished turn shows
 * SUCCESS, FAILURE or CANCELLED for a fixed hold and then goes back to IDLE. A new turn
 * interrupts anything held, and reduced motion drops the finish animation.
 */
public final class PillTracker {

    public enum Phase {IDLE, WORKING, SUCCESS, FAILURE, CANCELLED}

    /**
     * Everything the renderer needs for one frame: the phase, the text (null when there is none),
     * the appearance level, the label's fade-out, how far the fill has got, the two sweeps'
     * normalized progress (-1 when not running), and a slow pulse.
     */
    public record PillFrame(Phase phase, String text, float level, float fadeOut, float fillIn,
                            float sweepStart, float sweepEnd, float pulse) {
        public boolean isVisible() {
            // The 0.01 cutoff treats a level that has nearly decayed as gone, since the spring
            // only approaches zero and never reaches it.
            return phase != Phase.IDLE && level > 0.01f;
        }
    }

    /**
     * How long a result stays on screen before the pill goes idle.
     */
    public static final long SUCCESS_HOLD_MS = 1800;
    /**
     * A failure holds longest, so its message stays readable before the pill clears.
     */
    public static final long FAILURE_HOLD_MS = 4500;
    public static final long CANCEL_HOLD_MS = 700;

    /**
     * The finish animation's timings: the label's fade-out, the fill's delay and length, the
     * forward sweep's start and length, and the return sweep's start and length.
     */
    private static final long FADE_MS = 160;
    /**
     * With a zero delay, a cancellation's fill starts the moment the result arrives.
     */
    private static final long NO_DELAY_MS = 0;
    private static final long FILL_SPAN_MS = 400;
    private static final long SWEEP_START_MS = 400;
    private static final long SWEEP_SPAN_MS = 520;
    /**
     * The return sweep starts 20 ms before the forward sweep and runs 950 ms, so on success it
     * ends at 1330 ms, just after the 1300 ms shown span.
     */
    private static final long RETURN_START_MS = 380;
    private static final long RETURN_SPAN_MS = 950;

    /**
     * How long after a result the pill stays fully shown; for a failure, how long before the end
     * of its hold it starts fading out.
     */
    private static final long SUCCESS_FLASH_MS = 1300;
    /**
     * For a failure, the full level lasts 4500 − 450 = 4050 ms, and the last 450 ms of the hold
     * are spent fading out.
     */
    private static final long FAILURE_FLASH_MS = 450;
    private static final long CANCEL_FLASH_MS = 150;

    /**
     * The slow pulse, one period in milliseconds.
     */
    private static final long PULSE_PERIOD_MS = 1600;

    /**
     * The appearance level springs toward its target: rising fast, falling gently.
     */
    private static final float RISE_RATE = 14f;
    /**
     * The spring closes the fraction 1 − e^(−rate·dt) of the gap each frame; at 60 fps, a rise
     * closes about 21% of the gap and a fall about 12%.
     */
    private static final float FALL_RATE = 8f;
    /**
     * One frame's step is clamped so a stalled frame cannot launch the spring across the range.
     */
    private static final float MAX_STEP_SECONDS = 0.1f;

    /**
     * This sentinel marks that no frame has been seen yet, so the first update takes a zero step.
     */
    private static final long NEVER_TICK = Long.MIN_VALUE;
    private static final PillFrame IDLE_FRAME = new PillFrame(Phase.IDLE, null, 0f, 0f, 0f, -1f, -1f, 0f);

    private long lastEventId;
    private Phase phase = Phase.IDLE;
    private String text;
    private long finishedAt;
    private float level;
    private long lastTick = NEVER_TICK;
    private boolean reducedMotion;

    /**
     * The tracker starts aware of whatever event the session already holds, so only newer
     * completions show a result.
     */
    public PillTracker(long initialEventId) {
        this.lastEventId = initialEventId;
    }

    /**
     * Sets the reduced-motion flag used when building frames.
     */
    public void setReducedMotion(boolean reduced) {
        this.reducedMotion = reduced;
    }

    /**
     * Advances the phase machine and the spring by one frame; {@code now} is in milliseconds and
     * decides every timed stage. A fresh completion event starts its result, or under
     * {@code reducedMotion} simply resets the pill.
     *
     * @return the frame to render
     */
    public PillFrame update(long now, ChatSession.SessionState state, boolean reducedMotion) {
        // A clock that goes backwards gives a zero step, and a long stall counts as at most 0.1 s.
        float dt = lastTick == NEVER_TICK
                ? 0f
                : Math.max(0f, Math.min(MAX_STEP_SECONDS, (now - lastTick) / 1000f));
        lastTick = now;

        ChatSession.Completion completion = state.lastCompletion();
        // Event ids are compared as numbers; an id at or below the last one seen is treated as
        // already shown, so the same completion never replays.
        boolean freshEvent = completion != null && completion.eventId() > lastEventId;
        if (freshEvent) {
            // The event is marked as seen even while a turn is working, so the completion is used
            // up and will not show once the turn ends.
            lastEventId = completion.eventId();
        }

        // A live turn always owns the pill, interrupting any held result.
        if (state.isWorking()) {
            phase = Phase.WORKING;
            text = state.currentTool() == null
                    ? Lang.translate("pill.thinking")
                    : ToolNames.describeTool(state.currentTool()) + "…";
        } else if (freshEvent) {
            if (reducedMotion) {
                // Under reduced motion a result is never displayed; the pill goes straight to
                // idle.
                reset();
            } else {
                applyOutcome(completion, now);
            }
        }

        // finishedAt only means something in a result phase; the clamp keeps sinceFinish
        // non-negative if the clock goes backwards.
        long sinceFinish = Math.max(0, now - finishedAt);
        // The hold check runs after outcomes are applied, so a result whose hold is zero or has
        // already elapsed clears in the same frame.
        if (phase != Phase.IDLE && phase != Phase.WORKING && sinceFinish >= holdFor(phase)) {
            reset();
        }

        // Springs toward the target: shown while working and during a result's shown span,
        // nothing while idle.
        float target = phase == Phase.IDLE ? 0f : levelFor(state.isWorking(), sinceFinish);
        float rate = target > level ? RISE_RATE : FALL_RATE;
        // This is exponential smoothing toward the target; with dt = 0 it leaves the level
        // unchanged.
        level += (target - level) * (1f - (float) Math.exp(-rate * dt));
        level = ActivityPill.clamp01(level);

        // Turn ended with nothing more to show, and nothing still on screen: done.
        if (phase == Phase.WORKING && !state.isWorking() && level <= 0.01f) {
            reset();
        }
        return phase == Phase.IDLE ? IDLE_FRAME : frameAt(now, sinceFinish);
    }

    private void applyOutcome(ChatSession.Completion completion, long now) {
        finishedAt = now;
        // Only a label from a running turn carries into the result, so the finish animation can
        // fade it out; a result that replaces an earlier result starts with no label.
        String keptText = phase == Phase.WORKING ? text : null;
        phase = switch (completion.outcome()) {
            case DONE -> Phase.SUCCESS;
            case FAILED -> Phase.FAILURE;
            case CANCELLED -> Phase.CANCELLED;
        };
        // A failure always shows the completion's message, which may be null, in place of the kept
        // label.
        text = phase == Phase.FAILURE ? completion.message() : keptText;
    }

    private void reset() {
        phase = Phase.IDLE;
        text = null;
        level = 0f;
    }

    private static long holdFor(Phase phase) {
        return switch (phase) {
            case SUCCESS -> SUCCESS_HOLD_MS;
            case FAILURE -> FAILURE_HOLD_MS;
            case CANCELLED -> CANCEL_HOLD_MS;
            // WORKING and IDLE never expire on a timer.
            default -> Long.MAX_VALUE;
        };
    }

    /**
     * The spring's target: shown while working and during a result's shown span, nothing otherwise.
     */
    private float levelFor(boolean workerBusy, long sinceFinish) {
        return switch (phase) {
            // If the worker has stopped but the phase is still WORKING, the target drops to zero,
            // which lets the reset after the spring fire.
            case WORKING -> workerBusy ? 1f : 0f;
            case SUCCESS -> sinceFinish < SUCCESS_FLASH_MS ? 1f : 0f;
            case FAILURE -> sinceFinish < FAILURE_HOLD_MS - FAILURE_FLASH_MS ? 1f : 0f;
            case CANCELLED -> sinceFinish < CANCEL_FLASH_MS ? 1f : 0f;
            case IDLE -> 0f;
        };
    }

    private PillFrame frameAt(long now, long sinceFinish) {
        // The pulse runs from 0 to 1 over each 1600 ms; floorMod keeps the phase non-negative for
        // negative times.
        float pulse = 0.5f + 0.5f * (float) Math.sin(2 * Math.PI * Math.floorMod(now, PULSE_PERIOD_MS) / PULSE_PERIOD_MS);
        return switch (phase) {
            case IDLE -> IDLE_FRAME;
            case WORKING -> new PillFrame(phase, text, level, 1f, 0f, -1f, -1f, pulse);
            case CANCELLED -> {
                if (reducedMotion) {
                    yield new PillFrame(phase, null, level, 0f, 1f, -1f, -1f, pulse);
                }
                boolean labeled = text != null;
                // The cancel fill lasts 300 ms. Without a label it is complete at once and no fade
                // runs.
                float fillIn = labeled ? ActivityPill.easeInOutCubic((sinceFinish - NO_DELAY_MS) / 300f) : 1f;
                float fadeOut = labeled
                        ? 1f - ActivityPill.easeOutCubic(sinceFinish / (float) FADE_MS)
                        : 0f;
                // Once the fill completes, the label is dropped from the frame.
                yield new PillFrame(phase, fillIn >= 1f ? null : text, level, fadeOut, fillIn, -1f, -1f, pulse);
            }
            case SUCCESS -> {
                if (reducedMotion) {
                    yield new PillFrame(phase, null, level, 0f, 1f, -1f, -1f, pulse);
                }
                boolean labeled = text != null;
                float fillIn = labeled
                        ? ActivityPill.easeInOutCubic((sinceFinish - NO_DELAY_MS) / (float) FILL_SPAN_MS)
                        : 1f;
                float fadeOut = labeled
                        ? 1f - ActivityPill.easeOutCubic(sinceFinish / (float) FADE_MS)
                        : 0f;
                float forwardStart = inWindow(sinceFinish, SWEEP_START_MS, SWEEP_SPAN_MS)
                        ? ActivityPill.easeInOutCubic((sinceFinish - SWEEP_START_MS) / (float) SWEEP_SPAN_MS)
                        : -1f;
                float returnEnd = inWindow(sinceFinish, RETURN_START_MS, RETURN_SPAN_MS)
                        ? (sinceFinish - RETURN_START_MS) / (float) RETURN_SPAN_MS
                        : -1f;
                yield new PillFrame(phase, fillIn >= 1f ? null : text, level, fadeOut, fillIn,
                        forwardStart, returnEnd, pulse);
            }
            // A failure keeps its message fully shown, with no finish animation.
            case FAILURE -> new PillFrame(phase, text, level, 1f, 0f, -1f, -1f, pulse);
        };
    }

    private static boolean inWindow(long value, long start, long span) {
        // The window is half-open: it includes start and excludes start + span.
        return value >= start && value < start + span;
    }
}
