// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.core.particles;

public class DustParticleOptions implements ParticleOptions {
    /**
     * Drops color and scale, which the game keeps.
     */
    public DustParticleOptions(int color, float scale) {
    }
}
