// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package com.mojang.blaze3d.pipeline;

import com.mojang.renderpearl.api.GpuFormat;

import org.jspecify.annotations.Nullable;

/** A render target of its own, with a colour format and an optional depth format. */
public class TextureTarget extends RenderTarget {
    public TextureTarget(String label, int width, int height, GpuFormat color, @Nullable GpuFormat depth) {
        super(label, width, height);
    }
}
