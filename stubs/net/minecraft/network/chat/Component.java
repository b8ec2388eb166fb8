// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.network.chat;

/** Text shown to a player. */
public interface Component {
    String getString();

    static Component literal(String text) {
        return () -> text;
    }
}
