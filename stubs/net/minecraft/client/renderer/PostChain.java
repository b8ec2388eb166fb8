// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.framegraph.FrameGraphBuilder;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.resource.ResourceHandle;

import net.minecraft.resources.Identifier;

/** A post-processing effect: a chain of shader passes between render targets. None loads here. */
public final class PostChain {
    public static final Identifier MAIN_TARGET_ID = Identifier.fromNamespaceAndPath("minecraft", "main");

    private PostChain() {
    }

    /** Adds the passes to the frame, reading and writing the bundle's targets. */
    public void addToFrame(FrameGraphBuilder frame, int width, int height, TargetBundle targets) {
    }

    /** The frame's render targets by id. */
    public interface TargetBundle {
        void replace(Identifier id, ResourceHandle<RenderTarget> handle);

        ResourceHandle<RenderTarget> get(Identifier id);
    }
}
