// Stand-in for the host's mod loader (Forge), written from the mod's calls; not Forge's code.
package net.minecraftforge.api.distmarker;

/** The side the game runs as; this host is a game client. */
public enum Dist {
    /**
     * The game also has DEDICATED_SERVER.
     */
    CLIENT
}
