// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package com.mojang.blaze3d.textures;

import com.mojang.renderpearl.api.textures.FilterMode;

/** How a texture is sampled. */
public record GpuSampler(FilterMode filter) {
}
