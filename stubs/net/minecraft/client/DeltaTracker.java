// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.client;

/** The time since the last frame, handed to HUD layers. */
public interface DeltaTracker {
}
