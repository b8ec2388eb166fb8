package com.sydetor.core.ui;

import com.sydetor.core.motion.Spring;

/**
 * Desplazamiento vertical animado con un resorte, con seguimiento opcional
 * del borde inferior.
 */
public final class Scroller {

    private final Spring spring = Spring.smooth(0f);
    private float content;
    private float view;
    private boolean followEnd;

    public Scroller(boolean followEnd) {
        this.followEnd = followEnd;
    }

    /**
     * Registra la altura del contenido y del viewport y reajusta el objetivo
     * al nuevo rango.
     */
    public void layout(float contentHeight, float viewHeight) {
        // Negative heights are treated as 0, so max() is never negative.
        this.content = Math.max(0f, contentHeight);
        this.view = Math.max(0f, viewHeight);
        if (followEnd) {
            // While following, the target tracks the bottom as content grows.
            spring.target(max());
        } else {
            spring.target(clamp(spring.target()));
        }
        // When content shrinks below the current position, the value snaps to the new bottom
        // instead of springing from out of range.
        if (spring.value() > max()) {
            spring.snap(Math.min(spring.value(), max()));
            spring.target(clamp(spring.target()));
        }
    }

    public float max() {
        return Math.max(0f, content - view);
    }

    public float offset() {
        // Clamped because the spring may overshoot past 0 or max().
        return clamp(spring.value());
    }

    public float target() {
        return spring.target();
    }

    /** Mueve el objetivo; subir suelta el seguimiento y llegar al borde inferior lo reactiva. */
    public void scrollBy(float delta) {
        float next = clamp(spring.target() + delta);
        spring.target(next);
        if (delta < 0f) {
            followEnd = false;
        } else if (next >= max() - 0.5f) {
            followEnd = true;
        }
    }

    public void scrollToStart() {
        spring.target(0f);
        followEnd = false;
    }

    public void scrollToEnd() {
        spring.target(max());
        followEnd = true;
    }

    public boolean following() {
        return followEnd;
    }

    public void update(float dt, boolean reduced) {
        spring.update(dt, reduced);
    }

    private float clamp(float v) {
        return Math.max(0f, Math.min(max(), v));
    }
}
