// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.SlabType;

public class SlabBlock extends Block {
    public static final EnumProperty<SlabType> TYPE = BlockStateProperties.SLAB_TYPE;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    public SlabBlock() {
        super(TYPE, WATERLOGGED);
        shape(Shape.PART);
    }

    @Override
    public boolean isFullBlock(BlockState state) {
        return state.getValue(TYPE) == SlabType.DOUBLE;
    }

    @Override
    public boolean isFaceSturdy(BlockState state, Direction side) {
        return switch (state.getValue(TYPE)) {
            case DOUBLE -> true;
            case TOP -> side == Direction.UP;
            case BOTTOM -> side == Direction.DOWN;
        };
    }
}
