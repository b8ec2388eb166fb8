package com.sydetor.game.tools;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * What counts as cover rather than structure: replaceable blocks, blocks trees may replace,
 * flowers and saplings. One definition shared by the tools that plant things.
 */
final class Plants {

  private Plants() {}

  /** Dry, non-air, non-leaf blocks that are replaceable, replaceable by trees, flowers or saplings. */
  static boolean isSoftCover(BlockState s) {
    // Leaves and any block holding fluid are excluded even when they are replaceable. This keeps
    // waterlogged plants and foliage from being treated as cover.
    return !s.isAir()
        && s.getFluidState().isEmpty()
        && !s.is(BlockTags.LEAVES)
        && (s.canBeReplaced() || s.is(BlockTags.REPLACEABLE_BY_TREES)
        || s.is(BlockTags.FLOWERS) || s.is(BlockTags.SAPLINGS));
  }

  /** A tree may take the place of air, dry leaves or soft cover. */
  static boolean treeMayReplace(BlockState s) {
    // Only dry leaves may be replaced. Waterlogged leaves are kept, as is any other block holding
    // fluid.
    return s.isAir() || (s.getFluidState().isEmpty() && s.is(BlockTags.LEAVES)) || isSoftCover(s);
  }

  /** Scattering may take the place of air or soft cover, except two-block-tall plants and snow. */
  static boolean scatterMayReplace(BlockState s) {
    // Two-block-tall plants are excluded because replacing one half would leave the other half
    // behind. Snow layers are kept as well.
    return s.isAir() || (isSoftCover(s)
        && !s.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
        && !s.is(Blocks.SNOW));
  }
}
