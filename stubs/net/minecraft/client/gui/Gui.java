// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/** The client's screens and HUD. */
public final class Gui {
    private final Minecraft minecraft;
    private Screen screen;
    public final Hud hud = new Hud();

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** The open screen, or null while the player is in the world. */
    public Screen screen() {
        return screen;
    }

    /** Closes the open screen (its removed() runs) and opens the next one (its init() runs); null opens none. */
    public void setScreen(Screen next) {
        Screen old = screen;
        screen = next;
        if (old != null) old.removed();
        // Null opens nothing even with no world loaded; the game then opens its title screen.
        if (next != null) next.init(minecraft);
    }

    /** The in-world overlay; hidden while the player hides the HUD. */
    public static final class Hud {
        public volatile boolean hidden;

        public boolean isHidden() {
            return hidden;
        }
    }
}
