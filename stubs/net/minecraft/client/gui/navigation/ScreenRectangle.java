// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.client.gui.navigation;

/** A rectangle of the screen in GUI pixels. */
public record ScreenRectangle(int left, int top, int width, int height) {
}
