// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.client.input;

/**
 * A key press: the key as an SDL scancode (4 = A, 14 = K, 40 = Enter, 41 = Escape) and the
 * modifiers held, as the flags below.
 */
public record KeyEvent(int input, int modifiers) {
    public static final int SHIFT = 1, CONTROL = 2, ALT = 4;
    private static final int ESCAPE = 41, V = 25;

    public boolean hasShiftDown() {
        return (modifiers & SHIFT) != 0;
    }

    /** Control, the shortcut key here (Command on a Mac). */
    public boolean hasControlDownWithQuirk() {
        // Reads only the CONTROL flag; the game reads Command instead on a Mac.
        return (modifiers & CONTROL) != 0;
    }

    public boolean hasAltDown() {
        return (modifiers & ALT) != 0;
    }

    public boolean isEscape() {
        return input == ESCAPE;
    }

    /** Control+V. */
    public boolean isPaste() {
        return input == V && hasControlDownWithQuirk() && !hasShiftDown() && !hasAltDown();
    }
}
