// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.world.level.levelgen;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

public final class Heightmap {
    private Heightmap() {
    }

    public enum Types {
        /** The highest block that stops movement or holds fluid, leaves left out. */
        MOTION_BLOCKING_NO_LEAVES;

        public boolean counts(BlockState state) {
            return (state.getBlock().blocksMotion(state) || !state.getFluidState().isEmpty()) && !state.is(BlockTags.LEAVES);
        }
    }
}
