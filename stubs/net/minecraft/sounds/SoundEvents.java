// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.sounds;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

/** The game's sound events that the mod plays. */
public final class SoundEvents {
    public static final Holder<SoundEvent> UI_BUTTON_CLICK = held("ui.button.click");
    public static final Holder<SoundEvent> NOTE_BLOCK_BASS = held("block.note_block.bass");
    public static final SoundEvent AMETHYST_BLOCK_CHIME = new SoundEvent(Identifier.fromNamespaceAndPath("minecraft", "block.amethyst_block.chime"));

    private SoundEvents() {
    }

    private static Holder<SoundEvent> held(String path) {
        return new Holder.Direct<>(new SoundEvent(Identifier.fromNamespaceAndPath("minecraft", path)), Optional.empty());
    }
}
