// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.client.input;

/** One typed character. */
public record CharacterEvent(int codepoint) {
}
