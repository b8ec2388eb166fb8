// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.client.multiplayer;

/** The world as the client sees it; a host makes one when a world is loaded. */
public class ClientLevel {
}
