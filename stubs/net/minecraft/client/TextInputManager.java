// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;

/** Which screen takes text input; characters reach it through the host. */
public final class TextInputManager {
    private Screen active;

    public void startTextInput(Screen screen) {
        active = screen;
    }

    public void stopTextInput(Screen screen) {
        if (active == screen) active = null;
    }

    /** The caret's rectangle in GUI pixels, for an IME's candidates; there is no IME here. */
    public void setTextInputArea(int x0, int y0, int x1, int y1) {
    }

    /** The screen that takes text input, or null. */
    public Screen active() {
        return active;
    }
}
