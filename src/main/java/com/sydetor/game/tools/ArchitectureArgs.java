package com.sydetor.game.tools;

import com.sydetor.core.geometry.Box;
import com.sydetor.core.geometry.Cardinal;
import com.sydetor.core.geometry.StairFamily;
import com.sydetor.core.geometry.StairShape;
import com.sydetor.game.BlockIds;
import com.sydetor.game.ToolException;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.block.state.properties.StairsShape;

/** Argument decoding shared by the architecture tools. */
final class ArchitectureArgs {

    /**
     * Only static helpers; never instantiated.
     */
    private ArchitectureArgs() {}

    /** Schema property for an optional or required local vector. */
    static String vec(String description) {
        // The description is joined in without JSON escaping, so it must not contain quotes or
        // backslashes.
        return "{\"type\":\"object\",\"description\":\"" + description
               + "\",\"properties\":{\"x\":{\"type\":\"integer\"},"
               + "\"y\":{\"type\":\"integer\"},\"z\":{\"type\":\"integer\"}},"
               + "\"required\":[\"x\",\"y\",\"z\"]}";
    }

    /** An optional integer with a default, range checked. */
    static int range(JsonObject args, String key, int def, int min, int max) {
        // The default is range checked like a given value, so a default outside min..max would
        // throw on every call.
        int v = ToolArgs.optInt(args, key, def);
        if (v < min || v > max) {
            throw new ToolException("'" + key + "' must be " + min + ".." + max
                                    + ", got " + v + ".");
        }
        return v;
    }

    /** A required integer, range checked. */
    static int required(JsonObject args, String key, int min, int max) {
        // The key is passed twice, as the name to read and as the name shown in ToolArgs' own
        // error.
        int v = ToolArgs.integer(args, key, key);
        if (v < min || v > max) {
            throw new ToolException("'" + key + "' must be " + min + ".." + max
                                    + ", got " + v + ".");
        }
        return v;
    }

    /** An optional number. */
    static double number(JsonObject args, String key, double def) {
        JsonElement e = args.get(key);
        // An explicit JSON null counts as absent, matching given.
        if (e == null || e.isJsonNull()) {
            return def;
        }
        if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isNumber()) {
            throw new ToolException("Argument '" + key + "' must be a number.");
        }
        return e.getAsDouble();
    }

    /**
     * A compass point. Absence is an error only when there is no default to fall
     * back on.
     */
    static Cardinal cardinal(JsonObject args, String key, Cardinal def) {
        // Null here means absent, so a null default makes the argument required.
        String raw = ToolArgs.optString(args, key, null);
        if (raw == null) {
            if (def == null) {
                throw new ToolException("Missing required argument '" + key
                                        + "' (north, south, east or west).");
            }
            return def;
        }
        try {
            return Cardinal.parse(raw);
        } catch (IllegalArgumentException e) {
            throw new ToolException("'" + key + "' must be north, south, east or west "
                                    + "(north is -z, east is +x), got '" + raw + "'.");
        }
    }

    /** Whether the optional argument was given explicitly. */
    static boolean given(JsonObject args, String key) {
        // Present but JSON null is treated as not given, so {"rise":null} falls back to the
        // default rise.
        return args.has(key) && !args.get(key).isJsonNull();
    }

    /** An optional block; {@code null} when the argument is absent. */
    static BlockState optBlock(JsonObject args, String key) {
        return given(args, key) ? BlockIds.parseState(ToolArgs.string(args, key)) : null;
    }

    /** Whether the block is a stair. */
    static boolean isStairs(BlockState state) {
        return state != null && state.getBlock() instanceof StairBlock;
    }

    /**
     * An optional slab block; {@code null} when absent, and required to be a slab
     * when given.
     */
    static BlockState slab(JsonObject args, String key) {
        BlockState s = optBlock(args, key);
        // The error quotes the raw argument text, not the parsed state.
        if (s != null && !(s.getBlock() instanceof SlabBlock)) {
            throw new ToolException("'" + key + "' must be a slab block such as "
                                    + "minecraft:oak_slab, got " + ToolArgs.string(args, key) + ".");
        }
        return s;
    }

    /** The full block of the stair's family, derived from the family tables. */
    static Optional<BlockState> derivedBlock(BlockState stairs) {
        // Candidate ids from the family tables are kept only if they name a registered block whose
        // collision shape is a full cube.
        return StairFamily.block(id(stairs), ArchitectureArgs::isFullBlock)
                          .map(ArchitectureArgs::defaultState);
    }

    /** The slab of the same family, derived from the tables. */
    static Optional<BlockState> derivedSlab(BlockState stairs) {
        return StairFamily.slab(id(stairs), ArchitectureArgs::isSlab)
                          .map(ArchitectureArgs::defaultState);
    }

    static String id(BlockState state) {
        // The registry key as a namespaced string, the form StairFamily looks ids up by.
        return BuiltInRegistries.BLOCK
                .getKey(state.getBlock()).toString();
    }

    private static boolean isFullBlock(String id) {
        // The shape is tested on an empty getter at the origin, so it depends only on the block's
        // default state and not on the world.
        return lookup(id).map(b -> b.defaultBlockState()
                                    .isCollisionShapeFullBlock(
                                            EmptyBlockGetter.INSTANCE,
                                            BlockPos.ZERO))
                         .orElse(false);
    }

    private static boolean isSlab(String id) {
        return lookup(id).map(b -> b instanceof SlabBlock)
                         .orElse(false);
    }

    private static Optional<Block> lookup(String id) {
        // A malformed id gives empty instead of throwing, so it is treated as neither full nor a
        // slab.
        Identifier key = Identifier.tryParse(id);
        return key == null
               ? Optional.empty()
               : BuiltInRegistries.BLOCK.getOptional(key);
    }

    private static BlockState defaultState(String id) {
        // This is only reached through derivedBlock and derivedSlab, whose filters already showed
        // the id resolves.
        Block block = lookup(id).orElseThrow();
        return block.defaultBlockState();
    }

    /** A dry stair in the given orientation. */
    static BlockState stair(BlockState base, Cardinal facing, StairShape shape) {
        // Each property is set explicitly, bottom half and not waterlogged, so the result does not
        // depend on the base state passed in.
        BlockState state = base.setValue(StairBlock.FACING, direction(facing))
                               .setValue(StairBlock.HALF, Half.BOTTOM);
        state = state.setValue(StairBlock.SHAPE, switch (shape) {
            case STRAIGHT -> StairsShape.STRAIGHT;
            case INNER_LEFT -> StairsShape.INNER_LEFT;
            case INNER_RIGHT -> StairsShape.INNER_RIGHT;
            case OUTER_LEFT -> StairsShape.OUTER_LEFT;
            case OUTER_RIGHT -> StairsShape.OUTER_RIGHT;
        });
        return state.setValue(StairBlock.WATERLOGGED, false);
    }

    /** A dry slab occupying the lower half. */
    static BlockState bottomSlab(BlockState slab) {
        return slab.setValue(SlabBlock.TYPE, SlabType.BOTTOM)
                   .setValue(SlabBlock.WATERLOGGED, false);
    }

    static Direction direction(Cardinal c) {
        return switch (c) {
            case NORTH -> Direction.NORTH;
            case EAST -> Direction.EAST;
            case SOUTH -> Direction.SOUTH;
            case WEST -> Direction.WEST;
        };
    }

    /** Whether {@code state} counts as a solid wall block. */
    static boolean solid(BlockState state) {
        // Air, anything holding fluid and blocks that placement would replace, such as grass, do
        // not count as wall.
        return !state.isAir() && state.getFluidState().isEmpty() && !state.canBeReplaced();
    }

    /** "x a..b, y c..d, z e..f" for a resulting box. */
    static String where(Box b) {
        return "x " + b.min().x() + ".." + b.max().x() + ", y " + b.min().y()
               + ".." + b.max().y() + ", z " + b.min().z() + ".." + b.max().z();
    }
}
