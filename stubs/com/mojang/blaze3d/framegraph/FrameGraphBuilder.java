// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package com.mojang.blaze3d.framegraph;

import com.mojang.blaze3d.resource.CrossFrameResourcePool;
import com.mojang.blaze3d.resource.ResourceHandle;

/** The passes of one frame and the resources they share; executed against a resource pool. */
public final class FrameGraphBuilder {
    public <T> ResourceHandle<T> importExternal(String name, T resource) {
        return new ResourceHandle<>(resource);
    }

    /** Runs the passes; none is added outside a post effect, and none loads here. */
    public void execute(CrossFrameResourcePool pool) {
    }
}
