// Stand-in for the host's mod loader (NeoForge), written from the mod's calls; not NeoForge's code.
package net.neoforged.api.distmarker;

/** The side the game runs as; this host is a game client. */
public enum Dist {
    /**
     * No DEDICATED_SERVER here, unlike NeoForge.
     */
    CLIENT
}
