// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.client.multiplayer;

/** The client's end of its connection to a world; the mod only receives it in the connection events. */
public final class ClientPacketListener {
}
