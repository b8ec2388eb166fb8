// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.world.level;

public interface LevelReader extends BlockGetter {
}
