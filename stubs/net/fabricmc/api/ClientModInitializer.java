// Stand-in for the host's mod loader (Fabric Loader and Fabric API), written from the mod's calls; not Fabric's code.
package net.fabricmc.api;

/** A mod's "client" entry point, called once when the game client starts, after the main ones. */
public interface ClientModInitializer {
    void onInitializeClient();
}
