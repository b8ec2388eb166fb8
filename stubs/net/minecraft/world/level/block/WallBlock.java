// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.WallSide;

public class WallBlock extends Block {
    public static final EnumProperty<WallSide> NORTH = BlockStateProperties.NORTH_WALL;
    public static final EnumProperty<WallSide> EAST = BlockStateProperties.EAST_WALL;
    public static final EnumProperty<WallSide> SOUTH = BlockStateProperties.SOUTH_WALL;
    public static final EnumProperty<WallSide> WEST = BlockStateProperties.WEST_WALL;

    public WallBlock() {
        super(NORTH, EAST, SOUTH, WEST, BlockStateProperties.UP, BlockStateProperties.WATERLOGGED);
        shape(Shape.PART).defaults(BlockStateProperties.UP, true);
    }

    /** An arm joins walls, panes and sturdy faces; the post shows unless the wall runs straight through. */
    @Override
    public BlockState updateShape(BlockState state, Direction side, BlockState neighbour) {
        EnumProperty<WallSide> arm = switch (side) {
            case NORTH -> NORTH;
            case EAST -> EAST;
            case SOUTH -> SOUTH;
            case WEST -> WEST;
            default -> null;
        };
        if (arm == null) return state;
        Block other = neighbour.getBlock();
        boolean join = other instanceof WallBlock || other instanceof CrossCollisionBlock c && c.pane
                || other.isFaceSturdy(neighbour, side.getOpposite());
        // Arms are only ever LOW here; the game makes them TALL when the block above covers them
        // and also shows the post for some blocks above.
        state = state.setValue(arm, join ? WallSide.LOW : WallSide.NONE);
        boolean n = state.getValue(NORTH) != WallSide.NONE, s = state.getValue(SOUTH) != WallSide.NONE;
        boolean e = state.getValue(EAST) != WallSide.NONE, w = state.getValue(WEST) != WallSide.NONE;
        return state.setValue(BlockStateProperties.UP, !(n && s && !e && !w || e && w && !n && !s));
    }
}
