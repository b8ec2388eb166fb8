// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.FilterMode;

/** The samplers in use, by how they filter. */
public final class SamplerCache {
    public GpuSampler getClampToEdge(FilterMode filter) {
        return new GpuSampler(filter);
    }
}
