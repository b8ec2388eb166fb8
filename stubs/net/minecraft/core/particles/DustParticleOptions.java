// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.core.particles;

public class DustParticleOptions implements ParticleOptions {
    private final int color;
    private final float scale;

    public DustParticleOptions(int color, float scale) {
        this.color = color;
        this.scale = scale;
    }
}
