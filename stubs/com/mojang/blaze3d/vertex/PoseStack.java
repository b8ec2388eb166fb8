// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package com.mojang.blaze3d.vertex;

/** A stack of 3D transforms for world rendering. */
public final class PoseStack {
}
