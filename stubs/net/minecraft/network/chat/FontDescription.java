// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.network.chat;

import net.minecraft.resources.Identifier;

/** Which font text is drawn in. */
public interface FontDescription {
    /** A font defined by a resource, assets/<namespace>/font/<path>.json. */
    record Resource(Identifier id) implements FontDescription {
    }
}
