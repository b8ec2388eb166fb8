// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.network.chat;

/** Text that can be measured and wrapped. */
public interface FormattedText {
    String getString();
}
