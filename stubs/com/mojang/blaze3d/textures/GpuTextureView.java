// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package com.mojang.blaze3d.textures;

/** A view of a texture that draws can sample. */
public record GpuTextureView(GpuTexture texture) {
}
