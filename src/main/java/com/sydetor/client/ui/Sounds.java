package com.sydetor.client.ui;

import com.sydetor.client.ClientSession;
import com.sydetor.core.session.RunEnd;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvents;

/** The panel's earcons, played only while the sounds setting is on. */
public final class Sounds {
    private Sounds() {}

    /**
     * Read on every call, so toggling the setting takes effect at once.
     */
    private static boolean on() {
        return ClientSession.settings().get().sounds();
    }

    private static void play(SimpleSoundInstance sound) {
        Minecraft mc = Minecraft.getInstance();
        // Skips playback while the sound manager is not yet available.
        if (mc.getSoundManager() != null) mc.getSoundManager().play(sound);
    }

    /** A faint click at the given pitch. */
    static void tick(float pitch) {
        // Volume 0.12 keeps repeated ticks faint.
        if (on()) play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK.value(), pitch, 0.12f));
    }

    /** The send earcon: a brief, high click. */
    static void send() {
        if (on()) play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK.value(), 1.55f, 0.16f));
    }

    /** A run ended: a soft amethyst chime when done, a low bass note on failure. */
    public static void finished(RunEnd end) {
        // Outcomes other than DONE and FAILED stay silent.
        if (!on()) return;
        switch (end) {
            case DONE -> play(SimpleSoundInstance.forUI(
                    SoundEvents.AMETHYST_BLOCK_CHIME, 1.25f, 0.45f));
            case FAILED -> play(SimpleSoundInstance.forUI(
                    SoundEvents.NOTE_BLOCK_BASS.value(), 0.7f, 0.3f));
            default -> {}
        }
    }
}
