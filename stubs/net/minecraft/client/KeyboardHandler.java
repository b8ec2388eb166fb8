// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.client;

/** The system clipboard, kept in memory; a host sets what a paste reads. */
public final class KeyboardHandler {
    private volatile String clipboard = "";

    public String getClipboard() {
        return clipboard;
    }

    public void setClipboard(String text) {
        clipboard = text == null ? "" : text;
    }
}
