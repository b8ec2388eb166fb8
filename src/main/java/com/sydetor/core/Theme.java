/*
 * Collects the UI's shared look: three custom font resources with factories that wrap literal text
 * in each, a palette of packed ARGB color constants, and helpers that blend two colors or scale a
 * color's alpha, both clamping their factor to 0..1.
 */
package com.sydetor.core;

import com.sydetor.SydeTorMod;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.util.ARGB;

/** Theme colors, typed text components, and shared alpha-blending helpers. */
public final class Theme {
    private Theme() {}

    // Custom font resources for regular, bold and monospace UI text.
    public static final FontDescription.Resource UI_FONT =
            new FontDescription.Resource(SydeTorMod.id("ui"));
    public static final FontDescription.Resource UI_BOLD_FONT =
            new FontDescription.Resource(SydeTorMod.id("ui_bold"));
    public static final FontDescription.Resource MONO_FONT =
            new FontDescription.Resource(SydeTorMod.id("mono"));

    /**
     * Colors are packed 0xAARRGGBB with alpha in the top byte: OVERLAY's 0xA8 is 168 of 255, so it
     * is partly transparent, while ACCENT is opaque.
     */
    public static final int BACKGROUND = 0xF2FFFFFF;
    public static final int OVERLAY = 0xA8FFFFFF;
    public static final int HOVER = 0x66FFFFFF;
    public static final int ACCENT = 0xFFA77BFF;
    public static final int BORDER = 0x40A77BFF;
    public static final int WARNING = 0xFFFFC857;
    public static final int SUCCESS = 0xFF3DDC97;
    public static final int ERROR = 0xFFFF6B70;
    public static final int FADED_WHITE = 0x1FFFFFFF;

    public static MutableComponent uiText(String text) {
        return Component.literal(text).withStyle(Style.EMPTY.withFont(UI_FONT));
    }

    public static MutableComponent boldText(String text) {
        return Component.literal(text).withStyle(Style.EMPTY.withFont(UI_BOLD_FONT));
    }

    public static MutableComponent monoText(String text) {
        return Component.literal(text).withStyle(Style.EMPTY.withFont(MONO_FONT));
    }

    /** Returns {@code to} when {@code t == 1}, {@code from} when zero. */
    public static int blendColor(int from, int to, float t) {
        // Each channel is interpolated separately and rounded; alpha uses >>> so an opaque top
        // byte is not sign-extended. Blending 0xFF000000 to 0xFFFFFFFF at 0.5 gives 127.5 per
        // channel, rounded to 128, so 0xFF808080.
        float progress = Math.max(0.0f, Math.min(1.0f, t));
        int alpha = Math.round((from >>> 24) + ((to >>> 24) - (from >>> 24)) * progress);
        int red = Math.round((from >> 16 & 0xFF) + ((to >> 16 & 0xFF) - (from >> 16 & 0xFF)) * progress);
        int green = Math.round((from >> 8 & 0xFF) + ((to >> 8 & 0xFF) - (from >> 8 & 0xFF)) * progress);
        int blue = Math.round((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * progress);
        return ARGB.color(alpha, red, green, blue);
    }

    /** Multiplies a color's alpha by a clamped {@code 0..1} factor. */
    public static int withAlpha(int color, float alpha) {
        // Clamping first means a factor above 1 can never raise a color's opacity, and a negative
        // one yields full transparency.
        return ARGB.multiplyAlpha(color, Math.max(0.0f, Math.min(1.0f, alpha)));
    }
}
