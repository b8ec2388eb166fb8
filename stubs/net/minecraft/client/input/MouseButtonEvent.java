// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.client.input;

/** A mouse button pressed, dragged or released at a point, in GUI pixels. */
public record MouseButtonEvent(double x, double y) {
}
