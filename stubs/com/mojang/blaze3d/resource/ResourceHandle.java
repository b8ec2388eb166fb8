// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package com.mojang.blaze3d.resource;

/** A resource of a frame graph. */
public record ResourceHandle<T>(T get) {
}
