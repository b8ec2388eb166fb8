// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.client.resources.sounds;

/** A sound to play. */
public interface SoundInstance {
}
