// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.client.multiplayer;

/** The client's side of a connection to a server. */
public class ClientPacketListener {
}
