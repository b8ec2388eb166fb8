// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package com.mojang.renderpearl.api.textures;

/** How a texture is filtered between texels. */
public enum FilterMode {
    LINEAR
}
