package com.sydetor.core;

/**
 * Scroll state with a damped display position: the target moves at once and the displayed value
 * follows it. Also tracks whether the view sits at the end, to keep following new content.
 */
public final class ProgressBar {

    /**
     * The scroll offset: damped toward the target.
     */
    private final SmoothedValue value = SmoothedValue.of(0f);
    /**
     * The extent and margin are stored non-negative; the margin is what stays out of reach at the
     * end.
     */
    private float extent;
    private float margin;

    /**
     * Tracks whether the user is at the end, to keep following new messages.
     */
    private boolean atEnd;

    public ProgressBar(boolean startAtEnd) {
        this.atEnd = startAtEnd;
    }

    /**
     * Updates the size and keeps the target and the displayed value in range.
     */
    public void setExtent(float newExtent, float newMargin) {
        this.extent = Math.max(0f, newExtent);
        this.margin = Math.max(0f, newMargin);
        // At the end the target sticks to the new maximum; anywhere else it is clamped into range.
        if (atEnd) {
            // While following the end, growth in content moves the target along with it.
            value.setTarget(maxValue());
        } else {
            value.setTarget(clampToRange(value.target()));
        }
        // Clamp the displayed position after shrinking, instantly.
        if (value.current() > maxValue()) {
            value.setCurrent(Math.min(value.current(), maxValue()));
            value.setTarget(clampToRange(value.target()));
        }
    }

    /**
     * The maximum allowed value: the size minus the margin, never negative.
     */
    public float maxValue() {
        // For example, an extent of 500 with a margin of 120 gives 380; a margin larger than the
        // extent gives 0.
        return Math.max(0f, extent - margin);
    }

    /**
     * The displayed (damped) value, clamped into range.
     */
    public float currentValue() {
        return clampToRange(value.current());
    }

    /**
     * The scroll target the damped value chases.
     */
    public float getTarget() {
        return value.target();
    }

    /**
     * Shifts the scroll target by {@code delta}, clamped into range. Scrolling up leaves the end;
     * a target within half a unit of the maximum sticks to the end again.
     */
    public void scrollBy(float delta) {
        float target = clampToRange(value.target() + delta);
        value.setTarget(target);
        // A zero delta never clears the end flag, and it can set it when the target is already at
        // the maximum.
        if (delta < 0f) {
            // Scrolling up prevails: the stick ends even if the slide is heading to the bottom.
            atEnd = false;
        } else if (target >= maxValue() - 0.5f) {
            atEnd = true;
        }
    }

    /**
     * Resets to the start.
     */
    public void reset() {
        value.setTarget(0f);
        atEnd = false;
    }

    /**
     * Moves the target to the end and sticks there.
     */
    public void scrollToEnd() {
        value.setTarget(maxValue());
        atEnd = true;
    }

    /**
     * Returns true if it is at the end, to auto-scroll new messages.
     */
    public boolean isAtEnd() {
        return atEnd;
    }

    /**
     * Hands a value to the damped value, animated or at once.
     */
    public void setTarget(float target, boolean animate) {
        // This bypasses the range clamp and the end flag; the value is handed over as given.
        value.moveTo(target, animate);
    }

    private float clampToRange(float amount) {
        return Math.max(0f, Math.min(maxValue(), amount));
    }
}
