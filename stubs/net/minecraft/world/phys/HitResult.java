// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.world.phys;

public abstract class HitResult {
    public enum Type { MISS, BLOCK, ENTITY }

    public abstract Type getType();
}
