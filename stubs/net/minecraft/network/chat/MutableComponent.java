// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.network.chat;

/** A component whose style can still be set. */
public final class MutableComponent implements Component {
    private final String text;
    private Style style = Style.EMPTY;

    MutableComponent(String text) {
        this.text = text;
    }

    public MutableComponent withStyle(Style style) {
        // Replaces the style; the game merges styles.
        this.style = style;
        return this;
    }

    @Override
    public String getString() {
        return text;
    }
}
