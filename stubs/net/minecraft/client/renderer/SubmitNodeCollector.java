// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.client.renderer;

/** Collects what a renderer submits to draw. */
public interface SubmitNodeCollector {
}
