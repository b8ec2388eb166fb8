// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.network.chat;

import net.minecraft.util.FormattedCharSequence;

/** Text shown to a player. */
public interface Component extends FormattedText {
    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    /** The text as one line ready to draw. */
    default FormattedCharSequence getVisualOrderText() {
        return new FormattedCharSequence(getString());
    }
}
