// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.world.level.block;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;

/** A kind of block: its properties and shared states, its shape, and what it needs to stay in place. */
public class Block {
    /** How much of the cell the block fills: all of it, part of it, or nothing one collides with. */
    enum Shape { FULL, PART, NONE }

    /** What a block needs around it to stay. */
    enum Rule { ALWAYS, SOIL, SAND, DARK, BELOW, FLOOR, HANG, BEHIND, FACE, SIDES, COCOA, DRIP, TALL_PLANT, DOOR }

    private final StateDefinition<Block, BlockState> definition;
    private BlockState defaultState;
    Shape shape = Shape.FULL;
    Rule rule = Rule.ALWAYS;
    boolean air, replaceable, soil, sandy, entity;
    FluidState fluid = FluidState.EMPTY;
    SoundType sound = SoundType.STONE;
    /**
     * Tags are fixed in code by the chained calls in Blocks; the game fills its block tags from
     * data packs when they load.
     */
    private final Set<TagKey<Block>> tags = new HashSet<>();

    public Block(Property<?>... properties) {
        definition = new StateDefinition<>(this, List.of(properties));
        defaultState = definition.getPossibleStates().get(0);
    }

    <T extends Comparable<T>> Block defaults(Property<T> property, T value) {
        defaultState = defaultState.setValue(property, value);
        return this;
    }

    Block shape(Shape s) { shape = s; return this; }
    Block rule(Rule r) { rule = r; return this; }
    Block sound(SoundType s) { sound = s; return this; }
    Block replaceable() { replaceable = true; return this; }
    Block air() { air = replaceable = true; shape = Shape.NONE; return this; }
    Block soil() { soil = true; return this; }
    Block sandy() { sandy = true; return this; }
    Block entity() { entity = true; return this; }
    Block fluid(FluidState f) { fluid = f; replaceable = true; shape = Shape.NONE; return this; }

    @SafeVarargs
    final Block tag(TagKey<Block>... keys) {
        tags.addAll(List.of(keys));
        return this;
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    public final StateDefinition<Block, BlockState> getStateDefinition() {
        return definition;
    }

    /** The state with each side's connection taken from the neighbour on that side. */
    public static BlockState updateFromNeighbourShapes(BlockState state, LevelAccessor level, BlockPos pos) {
        // Visits only the four horizontal sides and passes just the neighbour's state, whereas the
        // game's version visits all six sides and passes the level and positions to updateShape.
        for (Direction d : Direction.HORIZONTAL)
            state = state.getBlock().updateShape(state, d, level.getBlockState(pos.relative(d)));
        return state;
    }

    /** This block's state once the neighbour on {@code side} is {@code neighbour}; blocks that connect override it. */
    public BlockState updateShape(BlockState state, Direction side, BlockState neighbour) {
        return state;
    }

    public boolean isAir() { return air; }
    public boolean hasBlockEntity() { return entity; }
    public SoundType getSoundType() { return sound; }
    public boolean hasTag(TagKey<Block> tag) { return tags.contains(tag); }

    /** Whether something moving through the cell is stopped by this block. */
    public boolean blocksMotion(BlockState state) {
        return shape != Shape.NONE;
    }

    public FluidState getFluidState(BlockState state) {
        return fluid.isEmpty() && state.hasProperty(BlockStateProperties.WATERLOGGED)
                && state.getValue(BlockStateProperties.WATERLOGGED) ? FluidState.WATER : fluid;
    }

    public boolean canBeReplaced(BlockState state) {
        return replaceable && (!state.hasProperty(BlockStateProperties.LAYERS) || state.getValue(BlockStateProperties.LAYERS) == 1);
    }

    public boolean isFullBlock(BlockState state) {
        return shape == Shape.FULL;
    }

    public boolean isFaceSturdy(BlockState state, Direction side) {
        // Sturdiness comes only from the Shape value or eight snow layers; the game reads each
        // face from the block's support shape.
        return shape == Shape.FULL
                || state.hasProperty(BlockStateProperties.LAYERS) && state.getValue(BlockStateProperties.LAYERS) == 8;
    }

    /** Whether the neighbour on side {@code d} of {@code pos} offers a sturdy face towards it. */
    static boolean sturdy(BlockGetter level, BlockPos pos, Direction d) {
        BlockPos n = pos.relative(d);
        return level.getBlockState(n).isFaceSturdy(level, n, d.getOpposite());
    }

    public boolean canSurvive(BlockState s, LevelReader level, BlockPos pos) {
        BlockState below = level.getBlockState(pos.relative(Direction.DOWN));
        BlockState above = level.getBlockState(pos.relative(Direction.UP));
        return switch (rule) {
            case ALWAYS -> true;
            case SOIL -> below.getBlock().soil;
            case SAND -> below.getBlock().soil || below.getBlock().sandy;
            // The game lets mushrooms stand off mycelium and podzol in low light; here a block
            // anywhere within 64 cells above stands in for darkness.
            case DARK -> below.is(Blocks.MYCELIUM) || below.is(Blocks.PODZOL)
                    || sturdy(level, pos, Direction.DOWN) && covered(level, pos);
            case BELOW -> !below.isAir();
            case FLOOR -> sturdy(level, pos, Direction.DOWN);
            // The game's lanterns need a block that supports their centre; here any block that is
            // neither air nor replaceable holds them.
            case HANG -> s.getValue(BlockStateProperties.HANGING)
                    ? !above.isAir() && !above.canBeReplaced() : !below.isAir() && !below.canBeReplaced();
            case BEHIND -> sturdy(level, pos, s.getValue(BlockStateProperties.HORIZONTAL_FACING).getOpposite());
            case FACE -> s.getValue(BlockStateProperties.ATTACH_FACE) == AttachFace.FLOOR ? sturdy(level, pos, Direction.DOWN)
                    : s.getValue(BlockStateProperties.ATTACH_FACE) == AttachFace.CEILING ? sturdy(level, pos, Direction.UP)
                    : sturdy(level, pos, s.getValue(BlockStateProperties.HORIZONTAL_FACING).getOpposite());
            case SIDES -> attached(s, level, pos);
            case COCOA -> {
                BlockState wood = level.getBlockState(pos.relative(s.getValue(BlockStateProperties.HORIZONTAL_FACING)));
                // The game checks the jungle logs tag; this stub reads the registry path instead.
                yield wood.is(BlockTags.LOGS) && BuiltInRegistries.BLOCK.getKey(wood.getBlock()).getPath().contains("jungle");
            }
            case DRIP -> sturdy(level, pos, s.getValue(BlockStateProperties.VERTICAL_DIRECTION).getOpposite());
            case TALL_PLANT, DOOR -> s.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.UPPER
                    ? below.is(this) && below.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.LOWER
                    : rule == Rule.TALL_PLANT ? below.getBlock().soil : sturdy(level, pos, Direction.DOWN);
        };
    }

    /** Some block stands above within 64 cells, keeping the sky off. */
    private static boolean covered(LevelReader level, BlockPos pos) {
        for (int dy = 1; dy <= 64; dy++) if (!level.getBlockState(pos.above(dy)).isAir()) return true;
        return false;
    }

    /** At least one side is set and every side that is set has a sturdy face to hold on to. */
    private static boolean attached(BlockState s, LevelReader level, BlockPos pos) {
        boolean any = false;
        for (Direction d : Direction.values()) {
            BooleanProperty p = PipeBlock.PROPERTY_BY_DIRECTION.get(d);
            if (s.hasProperty(p) && s.getValue(p)) {
                if (!MultifaceBlock.canAttachTo(level, pos, d)) return false;
                any = true;
            }
        }
        return any;
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }
}
