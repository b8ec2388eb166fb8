// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package com.mojang.blaze3d.resource;

/** Keeps a frame graph's resources for a few frames so they can be reused. Holds none here. */
public final class CrossFrameResourcePool implements AutoCloseable {
    public CrossFrameResourcePool(int framesToKeep) {
    }

    public void endFrame() {
    }

    @Override
    public void close() {
    }
}
