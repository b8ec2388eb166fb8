package com.sydetor.core.motion;

/**
 * Spring motion: the value pursues the last target it was told, then settles and goes
 * quiet so the frame loop can idle.
 *
 * <p>Feed it {@link #target} and a {@link FrameClock} delta; read {@link #value} and
 * {@link #settled}.
 */
public final class Spring {

    private static final float MAX_DT = 0.1f;
    private static final float STEP = 1f / 120f;
    private static final float REST = 0.0005f;

    private final float stiffness;
    private final float damping;

    private float value;
    private float velocity;
    private float target;

    /** Both endpoints become {@code initial}: the spring is at rest there. */
    public Spring(float initial, float stiffness, float damping) {
        // Written as negated comparisons so NaN, which fails every comparison, is rejected too.
        if (!(stiffness > 0) || !(damping >= 0)
                || Float.isInfinite(stiffness) || Float.isInfinite(damping)) {
            throw new IllegalArgumentException("stiffness must be positive and damping not negative");
        }
        this.value = initial;
        this.target = initial;
        this.stiffness = stiffness;
        this.damping = damping;
    }

    /** Soft and critically damped. */
    public static Spring smooth(float initial) {
        // Critical damping: 2 * sqrt(stiffness).
        return new Spring(initial,
                240f,
                2f * (float) Math.sqrt(240f));
    }

    /** Brisk and critically damped. */
    public static Spring quick(float initial) {
        // Stiffness 900, damping 2*sqrt(900).
        return new Spring(initial, 900f, 60f);
    }

    /** Tight and slightly under-damped. */
    public static Spring snappy(float initial) {
        // Critical damping at 420 would be about 41, so 30 overshoots slightly.
        return new Spring(initial, 420f, 30f);
    }

    public float value() {
        return value;
    }

    public float velocity() {
        return velocity;
    }

    public float target() {
        return target;
    }

    /** Change where the spring pursues from here on. Never jumps. A non-finite
     * target, NaN or infinite, is dropped: a spring that accepts one never settles. */
    public void target(float t) {
        if (!Float.isNaN(t) && !Float.isInfinite(t)) this.target = t;
    }

    /**
     * True once {@link #value} is at {@link #target} to within sub-pixel error and the
     * velocity is near zero, so a caller can stop scheduling frames.
     */
    public boolean settled() {
        // Velocity is allowed ten times the position tolerance before it counts as still.
        return Math.abs(value - target) < REST && Math.abs(velocity) < REST * 10f;
    }

    /** Put the value and the target onto {@code v} outright and stop, no easing path. */
    public void snap(float v) {
        this.value = v;
        this.target = v;
        this.velocity = 0f;
    }

    /** With {@code instant} set, snaps straight to the target; otherwise advances by {@code dt}. */
    public void update(float dt, boolean instant) {
        if (instant) {
            // Snapping also zeroes velocity, so the spring stays at rest afterwards.
            snap(target);
        } else {
            update(dt);
        }
    }

    /**
     * Advance the spring by {@code dt} seconds. A non-positive or NaN delta is ignored
     * and a large one is capped at {@link #MAX_DT}. Integrated in {@link #STEP} slices
     * so a hitch still converges instead of exploding. Once settled it snaps
     * {@link #value} to {@link #target} and zeroes velocity, leaving it truly at rest.
     */
    public void update(float dt) {
        // Written negated so NaN, which fails dt > 0, returns early.
        if (!(dt > 0)) return;
        // The cap applies before slicing: a 0.5 s hitch runs at most 12 steps of 1/120 s.
        float left = Math.min(dt, MAX_DT);
        while (left > 0) {
            float step = Math.min(STEP, left);
            float force = stiffness * (target - value) - damping * velocity;
            // Semi-implicit Euler: velocity updates first and the new velocity moves the value,
            // which keeps it stable at these stiffnesses.
            velocity += force * step;
            value += velocity * step;
            left -= step;
        }
        if (settled()) {
            value = target;
            velocity = 0f;
        }
    }
}
