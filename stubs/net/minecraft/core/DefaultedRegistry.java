// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.core;

import net.minecraft.resources.Identifier;

/** A registry that answers an unknown id with its default value. */
public class DefaultedRegistry<T> extends Registry<T> {
    private final Identifier defaultKey;

    public DefaultedRegistry(Identifier defaultKey) {
        this.defaultKey = defaultKey;
    }

    @Override
    public T getValue(Identifier id) {
        T value = super.getValue(id);
        return value != null ? value : super.getValue(defaultKey);
    }

    @Override
    public Identifier getKey(T value) {
        Identifier id = super.getKey(value);
        return id != null ? id : defaultKey;
    }
}
