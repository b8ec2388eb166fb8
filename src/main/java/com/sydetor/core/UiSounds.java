/*
 * Plays UI sounds through Minecraft's sound manager. Every public entry point first checks the
 * sounds setting read from ClientSession. Click variants differ in pitch and volume, and
 * playOutcome maps a run outcome to a chime or a bass note.
 */
package com.sydetor.core;

import com.sydetor.client.ClientSession;
import com.sydetor.core.session.RunEnd;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvents;

public final class UiSounds {

    private UiSounds() {}

    /**
     * The setting is read on every call, so turning sounds on or off takes effect at once.
     */
    private static boolean soundsEnabled() {
        return ClientSession.settings().get().sounds();
    }

    private static void play(SimpleSoundInstance instance) {
        Minecraft minecraft = Minecraft.getInstance();
        // Nothing plays when there is no sound manager.
        if (minecraft.getSoundManager() != null) minecraft.getSoundManager().play(instance);
    }

    static void playClickAt(float pitch) {
        if (!soundsEnabled()) return;
        // The pitch comes from the caller, at a quieter volume than playClick.
        play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK.value(), pitch, 0.12f));
    }

    public static void playClick() {
        if (!soundsEnabled()) return;
        play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK.value(), 1.55f, 0.16f));
    }

    public static void playOutcome(RunEnd outcome) {
        if (!soundsEnabled()) return;
        switch (outcome) {
            case DONE -> play(SimpleSoundInstance.forUI(SoundEvents.AMETHYST_BLOCK_CHIME, 1.25f, 0.45f));
            case FAILED -> play(SimpleSoundInstance.forUI(SoundEvents.NOTE_BLOCK_BASS.value(), 0.7f, 0.3f));
            // All other outcomes stay silent.
            default -> {}
        }
    }
}
