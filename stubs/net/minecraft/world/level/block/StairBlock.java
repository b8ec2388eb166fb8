// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.StairsShape;

public class StairBlock extends Block {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final EnumProperty<Half> HALF = BlockStateProperties.HALF;
    public static final EnumProperty<StairsShape> SHAPE = BlockStateProperties.STAIRS_SHAPE;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    public StairBlock() {
        super(FACING, HALF, SHAPE, WATERLOGGED);
        shape(Shape.PART);
    }

    /** The step's bottom (or top) and its tall back are whole faces. */
    @Override
    public boolean isFaceSturdy(BlockState state, Direction side) {
        // Ignores SHAPE, so an outer corner's back counts as whole here, unlike in the game.
        return side == (state.getValue(HALF) == Half.BOTTOM ? Direction.DOWN : Direction.UP) || side == state.getValue(FACING);
    }
}
