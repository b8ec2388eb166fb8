// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.world.phys;

public class Vec2 {
    public final float x, y;

    public Vec2(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
