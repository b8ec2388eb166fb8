// Stand-in for the host's mod loader (Fabric Loader and Fabric API), written from the mod's calls; not Fabric's code.
package net.fabricmc.fabric.api.networking.v1;

/** Sends packets over one connection; the mod sends none. */
public interface PacketSender {
}
