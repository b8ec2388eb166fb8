// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.util;

/** One line of text, laid out and ready to draw. */
public record FormattedCharSequence(String text) {
}
