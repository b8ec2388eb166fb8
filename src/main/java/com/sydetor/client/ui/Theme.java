package com.sydetor.client.ui;

import com.sydetor.SydeTorMod;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.util.ARGB;

/**
 * Theme colours + text helpers.
 *
 * <p>Colors are ARGB {@code int} constants. Text helpers build {@link Component}s that carry
 * their {@link FontDescription} in the Style.
 */
public final class Theme {

    private Theme() {
    }

    /** Fonts used by the text helpers. */
    public static final FontDescription.Resource UI =
            new FontDescription.Resource(SydeTorMod.id("ui"));
    public static final FontDescription.Resource UI_BOLD =
            new FontDescription.Resource(SydeTorMod.id("ui_bold"));
    public static final FontDescription.Resource MONO =
            new FontDescription.Resource(SydeTorMod.id("mono"));

    // Palette.
    public static final int TEXT = 0xF2FFFFFF;
    /**
     * The Dim and faint tones are the same white with lower alpha, so they blend with whatever
     * sits behind them.
     */
    public static final int TEXT_DIM = 0xA8FFFFFF;
    public static final int TEXT_FAINT = 0x66FFFFFF;
    public static final int ACCENT = 0xFFA77BFF;

    /**
     * This is the accent hue at about a quarter alpha, for tinted fills.
     */
    public static final int ACCENT_SOFT = 0x40A77BFF;
    public static final int AMBER = 0xFFFFC857;
    public static final int OK = 0xFF3DDC97;
    public static final int ERR = 0xFFFF6B70;
    public static final int HAIRLINE = 0x1FFFFFFF;

    // ---------------------------------------------------------------- text helpers

    /** Build a component in the UI font. */
    public static MutableComponent ui(String s) {
        return Component.literal(s).withStyle(Style.EMPTY.withFont(UI));
    }

    public static MutableComponent bold(String s) {
        return Component.literal(s).withStyle(Style.EMPTY.withFont(UI_BOLD));
    }

    public static MutableComponent mono(String s) {
        return Component.literal(s).withStyle(Style.EMPTY.withFont(MONO));
    }

    // ---------------------------------------------------------------- color

    /** Linear ARGB interpolation, {@code t} clamped to [0,1]. */
    public static int mix(int a, int b, float t) {
        // Clamping keeps the result between a and b, so overshooting animation values can't push
        // channels outside 0 to 255.
        float k = Math.max(0f, Math.min(1f, t));
        // The unsigned shift keeps alpha in 0 to 255; a signed shift would turn alpha of 0x80 or
        // more negative.
        int aa = Math.round((a >>> 24) + (((b >>> 24) - (a >>> 24)) * k));
        // Each channel is interpolated on its own and rounded. For example, channel 0x14 to 0x24
        // at k 0.5 gives 0x1C.
        int ar = Math.round(((a >> 16) & 0xFF) + ((((b >> 16) & 0xFF) - ((a >> 16) & 0xFF)) * k));
        int ag = Math.round(((a >> 8) & 0xFF) + ((((b >> 8) & 0xFF) - ((a >> 8) & 0xFF)) * k));
        int ab = Math.round((a & 0xFF) + (((b & 0xFF) - (a & 0xFF)) * k));
        return ARGB.color(aa, ar, ag, ab);
    }

    /** Multiply alpha by a factor in [0,1] (fades via the alpha channel). */
    public static int fade(int argb, float factor) {
        // The factor is clamped so a fade value past 1 can never raise alpha above the colour's
        // own.
        return ARGB.multiplyAlpha(argb, Math.max(0f, Math.min(1f, factor)));
    }
}
