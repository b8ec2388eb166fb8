// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.client;

/** The system clipboard; nothing is ever copied to it here, so a paste reads nothing. */
public final class KeyboardHandler {
    public String getClipboard() {
        // Always empty; the game reads the system clipboard.
        return "";
    }
}
