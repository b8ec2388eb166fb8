// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.util;

/** Colours packed as 0xAARRGGBB. */
public final class ARGB {
    private ARGB() {
    }

    public static int color(int alpha, int red, int green, int blue) {
        return (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF;
    }

    /** The colour with its alpha scaled by the factor. */
    public static int multiplyAlpha(int argb, float factor) {
        return color(Math.round((argb >>> 24) * factor), argb >> 16, argb >> 8, argb);
    }
}
