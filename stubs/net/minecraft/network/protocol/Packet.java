// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.network.protocol;

/** Something the server sends a client. */
public interface Packet<T> {
}
