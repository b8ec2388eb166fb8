// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package com.mojang.renderpearl.api;

/** Pixel formats of GPU textures. */
public enum GpuFormat {
    RGBA8_UNORM
}
