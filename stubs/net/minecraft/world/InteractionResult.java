// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.world;

/** SUCCESS and FAIL end the interaction; PASS lets the next handler, and at last the game, act. */
public enum InteractionResult {
    SUCCESS, FAIL, PASS
}
