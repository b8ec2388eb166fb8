// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/** Glow lichen and the like: a thin layer on any of the six sides. */
public class MultifaceBlock extends Block {
    public MultifaceBlock() {
        super(BlockStateProperties.NORTH, BlockStateProperties.EAST, BlockStateProperties.SOUTH, BlockStateProperties.WEST,
                BlockStateProperties.UP, BlockStateProperties.DOWN, BlockStateProperties.WATERLOGGED);
        shape(Shape.NONE).rule(Rule.SIDES).replaceable().sound(SoundType.GRASS);
    }

    /** Whether the block on side {@code d} of {@code pos} has a sturdy face to hold a layer. */
    public static boolean canAttachTo(BlockGetter level, BlockPos pos, Direction d) {
        return sturdy(level, pos, d);
    }
}
