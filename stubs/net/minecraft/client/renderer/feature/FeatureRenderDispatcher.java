// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.client.renderer.feature;

/** Draws the features that renderers submitted. */
public final class FeatureRenderDispatcher {
}
