// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.core.component;

/** A typed key of an item stack's data. */
public final class DataComponentType<T> {
    private final String name;

    public DataComponentType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
