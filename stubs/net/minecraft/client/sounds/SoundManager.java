// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.client.sounds;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.resources.sounds.SoundInstance;

/** Plays sounds; there is no speaker here, so it keeps each one it was asked to play, in order. */
public final class SoundManager {
    private final List<SoundInstance> played = new CopyOnWriteArrayList<>();

    public void play(SoundInstance sound) {
        // Only kept here; the game plays it.
        played.add(sound);
    }

    /** Every sound played so far, oldest first. */
    public List<SoundInstance> played() {
        return played;
    }
}
