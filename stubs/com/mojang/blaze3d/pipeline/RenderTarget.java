// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

/** A colour texture the GPU draws into, width x height pixels. */
public class RenderTarget {
    public final int width;
    public final int height;
    private GpuTexture color;

    protected RenderTarget(String label, int width, int height) {
        this.width = width;
        this.height = height;
        color = new GpuTexture(label);
    }

    /** The colour texture, or null once the buffers are destroyed. */
    public GpuTexture getColorTexture() {
        return color;
    }

    public GpuTextureView getColorTextureView() {
        return color == null ? null : new GpuTextureView(color);
    }

    /**
     * Only forgets the texture; the game's also closes it.
     */
    public void destroyBuffers() {
        color = null;
    }
}
