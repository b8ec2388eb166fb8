// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.client;

/** The player's game options. */
public final class Options {
    /** The game's language, such as "en_us". */
    public String languageCode = "en_us";
}
