// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.function.UnaryOperator;

import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.StairsShape;
import net.minecraft.world.level.material.FluidState;

/** One block with one value for each of its properties; shared, so states compare with ==. */
public final class BlockState {
    private final Block block;
    private final StateDefinition<Block, BlockState> definition;
    private final int index;
    private final int[] values;

    BlockState(Block block, StateDefinition<Block, BlockState> definition, int index, int[] values) {
        this.block = block;
        this.definition = definition;
        this.index = index;
        this.values = values;
    }

    public Block getBlock() {
        return block;
    }

    public Collection<Property<?>> getProperties() {
        return definition.properties;
    }

    public boolean hasProperty(Property<?> property) {
        return definition.properties.contains(property);
    }

    private int slot(Property<?> property) {
        int i = definition.properties.indexOf(property);
        if (i < 0) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        return i;
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        return property.getPossibleValues().get(values[slot(property)]);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        int i = slot(property);
        int v = property.getPossibleValues().indexOf(value);
        if (v < 0) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        return definition.getPossibleStates().get(index + (v - values[i]) * definition.strides[i]);
    }

    /**
     * Minecraft's rotate and mirror pass the state to the block's own rotate or mirror, which
     * return it unchanged unless that block overrides them; this stub instead moves every
     * direction-like property through turn, for every block alike.
     */
    public BlockState rotate(Rotation rotation) {
        boolean quarter = rotation == Rotation.CLOCKWISE_90 || rotation == Rotation.COUNTERCLOCKWISE_90;
        return turn(rotation::rotate, quarter, false);
    }

    public BlockState mirror(Mirror mirror) {
        return turn(mirror::mirror, false, mirror != Mirror.NONE);
    }

    /** Moves every direction-like value: facings, axes, the arms named after a side, and (mirrored) left and right. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private BlockState turn(UnaryOperator<Direction> f, boolean swapAxes, boolean flip) {
        BlockState out = this;
        for (Property p : definition.properties) {
            Comparable v = getValue(p);
            Direction side = Direction.HORIZONTAL.stream().filter(d -> d.getName().equals(p.getName())).findFirst().orElse(null);
            if (side != null) out = out.setValue((Property) definition.byName(f.apply(side).getName()), v);
            else if (v instanceof Direction d && p.getPossibleValues().contains(f.apply(d))) out = out.setValue(p, f.apply(d));
            else if (v instanceof Direction.Axis a && swapAxes && a != Direction.Axis.Y)
                out = out.setValue(p, a == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X);
            else if (flip && v instanceof StairsShape s) out = out.setValue(p, switch (s) {
                case INNER_LEFT -> StairsShape.INNER_RIGHT;
                case INNER_RIGHT -> StairsShape.INNER_LEFT;
                case OUTER_LEFT -> StairsShape.OUTER_RIGHT;
                case OUTER_RIGHT -> StairsShape.OUTER_LEFT;
                case STRAIGHT -> StairsShape.STRAIGHT;
            });
            else if (flip && v instanceof DoorHingeSide h)
                out = out.setValue(p, h == DoorHingeSide.LEFT ? DoorHingeSide.RIGHT : DoorHingeSide.LEFT);
        }
        return out;
    }

    public boolean isAir() {
        return block.isAir();
    }

    public SoundType getSoundType() {
        return block.getSoundType();
    }

    public boolean hasBlockEntity() {
        return block.hasBlockEntity();
    }

    public FluidState getFluidState() {
        return block.getFluidState(this);
    }

    public boolean canBeReplaced() {
        return block.canBeReplaced(this);
    }

    public boolean is(TagKey<Block> tag) {
        return block.hasTag(tag);
    }

    public boolean is(Block other) {
        return block == other;
    }

    /**
     * The level and position are ignored here, unlike Minecraft, which judges the collision shape
     * the state has at that position.
     */
    public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) {
        return block.isFullBlock(this);
    }

    public boolean canSurvive(LevelReader level, BlockPos pos) {
        return block.canSurvive(this, level, pos);
    }

    /**
     * The level and position are ignored here, unlike Minecraft, which tests the support shape of
     * that face at that position.
     */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction side) {
        return block.isFaceSturdy(this, side);
    }

    @Override
    public String toString() {
        return BlockStateParser.serialize(this);
    }
}
