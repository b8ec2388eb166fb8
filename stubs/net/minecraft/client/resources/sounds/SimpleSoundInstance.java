// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

/** A sound played once at a pitch and volume. */
public record SimpleSoundInstance(SoundEvent sound, float pitch, float volume) implements SoundInstance {
    /** A sound of the interface, heard the same wherever the player stands. */
    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound, pitch, volume);
    }
}
