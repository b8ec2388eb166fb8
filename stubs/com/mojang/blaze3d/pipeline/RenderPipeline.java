// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package com.mojang.blaze3d.pipeline;

/** How a draw is shaded and blended. */
public record RenderPipeline(String name) {
}
