// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/** Fences, panes and bars: an arm towards each side that has something to join. */
public class CrossCollisionBlock extends Block {
    public static final Map<Direction, BooleanProperty> PROPERTY_BY_DIRECTION = Map.of(
            Direction.NORTH, BlockStateProperties.NORTH, Direction.EAST, BlockStateProperties.EAST,
            Direction.SOUTH, BlockStateProperties.SOUTH, Direction.WEST, BlockStateProperties.WEST);

    /** Panes and bars join each other and walls; fences join fences. */
    final boolean pane;

    public CrossCollisionBlock(boolean pane) {
        super(BlockStateProperties.NORTH, BlockStateProperties.EAST, BlockStateProperties.SOUTH,
                BlockStateProperties.WEST, BlockStateProperties.WATERLOGGED);
        this.pane = pane;
        shape(Shape.PART);
    }

    @Override
    public BlockState updateShape(BlockState state, Direction side, BlockState neighbour) {
        BooleanProperty arm = PROPERTY_BY_DIRECTION.get(side);
        if (arm == null) return state;
        Block other = neighbour.getBlock();
        // Wooden and nether brick fences join each other here; the game keeps them apart.
        boolean join = other instanceof CrossCollisionBlock c && c.pane == pane
                || pane && other instanceof WallBlock
                || other.isFaceSturdy(neighbour, side.getOpposite());
        return state.setValue(arm, join);
    }
}
