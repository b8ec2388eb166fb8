// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package com.mojang.blaze3d.textures;

/** A texture on the GPU, named by its label. */
public record GpuTexture(String label) {
}
