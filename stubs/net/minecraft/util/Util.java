// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.util;

/** The game's clocks. */
public final class Util {
    private Util() {
    }

    /** Milliseconds of a monotonic clock. */
    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }

    public static long getNanos() {
        return System.nanoTime();
    }
}
