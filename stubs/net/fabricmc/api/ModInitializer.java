// Stand-in for the host's mod loader (Fabric Loader and Fabric API), written from the mod's calls; not Fabric's code.
package net.fabricmc.api;

/** A mod's "main" entry point, called once when the game starts. */
public interface ModInitializer {
    void onInitialize();
}
