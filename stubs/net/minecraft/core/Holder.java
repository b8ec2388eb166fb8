// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

/** A registered value, with its registry key when it has one. */
public interface Holder<T> {
    T value();

    Optional<ResourceKey<T>> unwrapKey();

    record Direct<T>(T value, Optional<ResourceKey<T>> unwrapKey) implements Holder<T> {
    }
}
