package com.sydetor.core.motion;

/**
 * Sub-pixel positioning: a position is snapped to the nearest device pixel at the
 * current GUI scale and split into an integer {@code base} plus the fractional
 * {@code offset} left over, so motion travels at device-pixel smoothness instead of
 * snapping to the GUI grid.
 *
 * <p>base + offset round-trips to the snapped position.
 */
public final class Subpixel {

    private Subpixel() {}

    /** One axis of a sub-pixel position: {@code base + offset} is the snapped value. */
    public record Snap(int base, float offset) {}

    /**
     * Split {@code position} into the nearest integer and the residue to the nearest
     * device pixel.
     *
     * @param position a screen coordinate in GUI units.
     * @param guiScale device pixels per GUI unit; a non-finite or non-positive scale
     *                 yields no offset.
     */
    public static Snap snap(float position, float guiScale) {
        if (!Float.isFinite(position)) return new Snap(0, 0f);
        int base = Math.round(position);
        if (!Float.isFinite(guiScale) || guiScale <= 0f) return new Snap(base, 0f);
        // At scale 2, position 10.3 gives round(20.6)/2 = 10.5, so base 10 and offset 0.5.
        float nearestDevicePixel = Math.round(position * guiScale) / guiScale;
        // The offset may be negative: 10.7 at scale 2 gives round(21.4)/2 = 10.5, so base 11 and
        // offset -0.5.
        float offset = nearestDevicePixel - base;
        // Drop float dust well below a device pixel, so a position that sits on the
        // grid does not read as sub-pixel.
        return new Snap(base, Math.abs(offset) < 1e-6f ? 0f : offset);
    }
}
