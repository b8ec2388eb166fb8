// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public class SoundType {
    public static final SoundType STONE = new SoundType("stone");
    public static final SoundType WOOD = new SoundType("wood");
    public static final SoundType GRASS = new SoundType("grass");
    public static final SoundType GLASS = new SoundType("glass");
    public static final SoundType METAL = new SoundType("metal");
    public static final SoundType WOOL = new SoundType("wool");

    private final SoundEvent place;

    /**
     * Unlike the game's, holds no volume, pitch or sounds but the place sound.
     */
    public SoundType(String name) {
        place = new SoundEvent(Identifier.fromNamespaceAndPath("minecraft", "block." + name + ".place"));
    }

    public SoundEvent getPlaceSound() {
        return place;
    }
}
