// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;

/**
 * Holds no registry key, unlike the game's.
 */
public record TagKey<T>(Identifier location) {
}
