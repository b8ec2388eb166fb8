// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.client.renderer;

import java.util.Set;

import net.minecraft.resources.Identifier;

/** Loads shaders and post effects. There is no GPU here, so no post effect loads. */
public final class ShaderManager {
    /** The post effect with this id, or null when it cannot load. */
    public PostChain getPostChain(Identifier id, Set<Identifier> externalTargets) {
        // Always null in this stub; the game loads the effect when it can.
        return null;
    }
}
