// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final SimpleParticleType END_ROD = new SimpleParticleType();

    private ParticleTypes() {
    }
}
