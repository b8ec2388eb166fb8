// Stand-in for the host's mod loader (Forge), written from the mod's calls; not Forge's code.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

/**
 * The side is always client here, unlike Forge.
 */
public final class FMLEnvironment {
    /** The side this game runs as. */
    public static final Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}
