/*
 * Implements the scatter tool. run reads and validates the JSON arguments, then inside one world
 * edit builds a WorldSurface and hands it to Scatter.plan, which queries it through the
 * Scatter.Surface methods for free cells, sturdy supports and acceptance. WorldSurface.accepts
 * fits a palette block to its support and checks that it can survive there. It records the
 * resulting states in its chosen map and counts the spots rejected by the 'on' list or by
 * survival. After planning, run sums the recorded states, charges them to the edit budget and
 * writes them bottom-up, and summary turns the counts and the per-block tally into the reply text.
 */
package com.sydetor.game.tools;

import com.sydetor.core.geometry.Box;
import com.sydetor.core.geometry.Face;
import com.sydetor.core.geometry.Palette;
import com.sydetor.core.geometry.Scatter;
import com.sydetor.core.geometry.Scatter.Mode;
import com.sydetor.core.geometry.Scatter.Placement;
import com.sydetor.core.geometry.Vec3i;
import com.sydetor.game.BlockIds;
import com.sydetor.game.BlockIds.Pattern;
import com.sydetor.game.ToolException;
import com.sydetor.game.WorldEditor;
import com.sydetor.game.WorldSession;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CocoaBlock;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/**
 * Scatters thin, hanging or attached blocks over surfaces: grass and flowers
 * on a meadow, a ceiling of lanterns, moss carpet in a cave, vines on a wall,
 * cobwebs in a corner. Every spot in the box that has a fitting support may
 * be used (density), and the support decides the block's state: the lanterns
 * hang, the vines and the glow lichen attach on the right side, the wall
 * torches face away from the wall. Without 'on' the support may be any block
 * with a sturdy face towards the spot.
 */
final class ScatterTool extends GameTool {

    /** The maximum length of the 'on' list. */
    static final int MAX_ON = 16;

    /**
     * Registers the tool under the name "scatter" with its help text and JSON schema; the schema's
     * maxItems for 'on' is built from MAX_ON, so it matches the limit enforced in supports.
     */
    ScatterTool(WorldSession world) {
        super(
            world,
            "scatter",
            "Scatters small blocks naturally over surfaces: grass tufts and flowers "
                + "on a meadow, moss carpet, mushrooms, fallen leaves (minecraft:leaf_litter), "
                + "candles, cobwebs, vines and glow lichen on walls, lanterns hanging from "
                + "ceilings... mode 'ground' (default) uses at most one spot per column of the "
                + "box: the highest free cell on top of a sturdy block, so caves and interiors "
                + "under a roof are left alone (all_surfaces=true tries every surface of each "
                + "column); 'ceiling' hangs blocks under sturdy ceilings; 'wall' sticks them on "
                + "the sides of walls. The box must include the air where the blocks go (for the "
                + "ground: the layer just above it). Each spot is used with probability 'density'. "
                + "Blocks are fitted to their support: lanterns hang under ceilings and stand on "
                + "the ground, wall torches and ladders face away from their wall, vines and glow "
                + "lichen attach on the right side, tall plants get their upper half. A block that "
                + "cannot stay where it lands (a flower on stone, a mushroom in full light, a "
                + "vine on the ground) is skipped. Only air is ever replaced (and small plants "
                + "on the ground). The same seed gives the same result. Example: "
                + "{\"min\":{\"x\":0,\"y\":64,\"z\":0},\"max\":{\"x\":30,\"y\":70,\"z\":30},"
                + "\"palette\":{\"blocks\":[{\"block\":\"minecraft:short_grass\",\"weight\":6},"
                + "{\"block\":\"minecraft:poppy\"},{\"block\":\"minecraft:dandelion\"}]},"
                + "\"density\":0.3}. Counts against the block limit.",
            "{\"type\":\"object\",\"properties\":{"
                + "\"min\":{\"type\":\"object\",\"properties\":{\"x\":{\"type\":\"integer\"},"
                + "\"y\":{\"type\":\"integer\"},\"z\":{\"type\":\"integer\"}},"
                + "\"required\":[\"x\",\"y\",\"z\"]},"
                + "\"max\":{\"type\":\"object\",\"properties\":{\"x\":{\"type\":\"integer\"},"
                + "\"y\":{\"type\":\"integer\"},\"z\":{\"type\":\"integer\"}},"
                + "\"required\":[\"x\",\"y\",\"z\"]},"
                + "\"mode\":{\"type\":\"string\",\"enum\":[\"ground\",\"ceiling\",\"wall\"],"
                + "\"default\":\"ground\"},"
                + "\"palette\":{\"type\":\"object\",\"description\":\"Mixed blocks instead of one "
                + "block, for natural-looking surfaces. mode 'random' (default) scatters the blocks "
                + "by weight, like a wall of stone bricks with some cracked and mossy ones; "
                + "'gradient' goes from the first block at the bottom of the build to the last at "
                + "the top, each taking a share of the height proportional to its weight (blend "
                + "0-1 mixes neighbours). scale 1-16 makes patches of that size (random only). "
                + "seed changes the pattern. The pattern is fixed by position, so the same call "
                + "always gives the same result.\",\"properties\":{\"blocks\":"
                + "{\"type\":\"array\",\"minItems\":1,\"maxItems\":32,\"items\":"
                + "{\"type\":\"object\",\"properties\":{\"block\":{\"type\":\"string\"},"
                + "\"weight\":{\"type\":\"number\",\"description\":\"Relative share, default 1\"}},"
                + "\"required\":[\"block\"]}},\"mode\":{\"type\":\"string\","
                + "\"enum\":[\"random\",\"gradient\"]},\"scale\":{\"type\":\"integer\"},"
                + "\"blend\":{\"type\":\"number\"},\"seed\":{\"type\":\"integer\"}},"
                + "\"required\":[\"blocks\"]},"
                + "\"density\":{\"type\":\"number\",\"minimum\":0,\"maximum\":1,\"default\":0.1,"
                + "\"description\":\"Chance that each spot gets a block.\"},"
                + "\"seed\":{\"type\":\"integer\",\"default\":0},"
                + "\"on\":{\"type\":\"array\",\"maxItems\":" + MAX_ON + ","
                + "\"items\":{\"type\":\"string\"},"
                + "\"description\":\"Only these blocks serve as supports, e.g. "
                + "[\\\"minecraft:grass_block\\\",\\\"minecraft:moss_block\\\"]. "
                + "Default: any block with a sturdy face towards the spot.\"},"
                + "\"min_spacing\":{\"type\":\"integer\",\"minimum\":0,\"maximum\":8,\"default\":0,"
                + "\"description\":\"Smallest distance in blocks (diagonals count as 1) between "
                + "two scattered blocks.\"},"
                + "\"max_count\":{\"type\":\"integer\",\"minimum\":1,\"maximum\":5000,"
                + "\"default\":2000,\"description\":\"Most blocks placed; when more spots "
                + "qualify, the ones kept are spread evenly over the box.\"},"
                + "\"all_surfaces\":{\"type\":\"boolean\",\"default\":false,\"description\":"
                + "\"Ground mode: try every surface of each column, not only the highest "
                + "(fills caves and floors under roofs too).\"}},"
                + "\"required\":[\"min\",\"max\",\"palette\"]}"
        );
    }

    @Override
    protected String run(JsonObject args) {
        // The box fixes both the columns that WorldSurface.at reads without a load check and,
        // through its y bounds, the height range handed to the palette.
        Box region = Box.of(ToolArgs.vec(args, "min"), ToolArgs.vec(args, "max"));
        Mode mode = Mode.parse(ToolArgs.optString(args, "mode", "ground"));
        // A single 'block' is accepted in place of 'palette': the error is raised only when both
        // keys are missing or JSON null, and the key "block" is passed on to PaletteArgs.parse.
        if (absent(args, "palette") && absent(args, "block")) {
            throw new ToolException("Missing required argument 'palette' (the blocks to scatter, e.g. "
                + "{\"blocks\":[{\"block\":\"minecraft:short_grass\",\"weight\":4},"
                + "{\"block\":\"minecraft:poppy\"}]}).");
        }
        // The palette receives the box's lowest and highest y, so a gradient palette is laid over
        // the box's own height.
        Palette<BlockState> palette =
            PaletteArgs.parse(args, "block", region.min().y(), region.max().y());
        // Density must be a JSON number (see number); a numeric string is rejected rather than
        // converted.
        double density = number(args, "density", 0.1);
        // The seed feeds both Scatter.plan and WorldSurface's palette offsets, so one seed fixes
        // which spots are used and which block each one gets.
        long seed = ToolArgs.optInt(args, "seed", 0);
        int minSpacing = ToolArgs.optInt(args, "min_spacing", 0);
        int maxCount = ToolArgs.optInt(args, "max_count", 2000);
        boolean allSurfaces = ToolArgs.optBool(args, "all_surfaces", false);
        List<Pattern> on = supports(args);
        // Numeric arguments are validated here, before world.edit, so a bad density, spacing or
        // count fails without opening an edit.
        Scatter.checkArguments(region, mode, density, minSpacing, maxCount);

        return world.edit("scatter", ed -> {
            ed.requireBox(region);
            WorldSurface surface = new WorldSurface(ed, region, mode, palette, seed, on);
            // Scatter.plan calls back into surface: each accepted spot leaves its states in
            // surface.chosen, and each rejection raises filtered or unfit, which summary reads
            // afterwards.
            List<Placement> plan = Scatter.plan(
                region, mode, density, seed, minSpacing, maxCount, allSurfaces, surface
            );
            // Blocks, not spots, are counted: a two-block plant stores two states, so three
            // planned spots with one tall plant come to 4 blocks.
            int blocks = 0;
            for (Placement p : plan) {
                blocks += surface.chosen.get(p.pos()).length;
            }
            // The whole plan is checked against and charged to the block limit before the first
            // set, so the budget is settled before the world is touched.
            ed.budget().check(blocks);
            ed.budget().consume(blocks);
            Map<String, Integer> kinds = new LinkedHashMap<>();
            for (Placement p : plan) {
                // Index i places states[i] i blocks above the spot: the lower half at the spot,
                // the upper half directly over it.
                BlockState[] states = surface.chosen.get(p.pos());
                BlockPos pos = ToolArgs.pos(p.pos());
                for (int i = 0; i < states.length; i++) {
                    ed.set(pos.above(i), states[i]);
                }
                // kinds counts spots per block id of the first (lower) state; the LinkedHashMap
                // keeps ids in the order they first appear in the plan, which is the order summary
                // lists them in.
                kinds.merge(BuiltInRegistries.BLOCK.getKey(states[0].getBlock()).toString(),
                    1, Integer::sum);
            }
            return summary(ed, region, mode, density, maxCount, blocks, plan.size(), kinds, surface);
        });
    }

    /** The message reporting the result. */
    private static String summary(
        WorldEditor ed,
        Box region,
        Mode mode,
        double density,
        int maxCount,
        int blocks,
        int items,
        Map<String, Integer> kinds,
        WorldSurface surface
    ) {
        String where = switch (mode) {
            case GROUND -> "on the ground";
            case CEILING -> "under ceilings";
            case WALL -> "on walls";
        };
        StringBuilder sb = new StringBuilder();
        // With nothing placed, the reply explains why, preferring survival failures, then 'on'
        // rejections, then a generic hint about the box.
        if (blocks == 0) {
            sb.append("Nothing scattered ").append(where)
                .append(" in x ").append(region.min().x()).append("..").append(region.max().x())
                .append(", y ").append(region.min().y()).append("..").append(region.max().y())
                .append(", z ").append(region.min().z()).append("..").append(region.max().z())
                .append(": ");
            if (surface.unfit > 0) {
                sb.append(surface.unfit).append(" spots were found but the blocks cannot stay there "
                    + "(flowers need grass or dirt, mushrooms shade, vines a wall or ceiling). "
                    + "Pick blocks that suit the surface.");
            } else if (surface.filtered > 0) {
                sb.append(surface.filtered).append(" spots were found, none on a block listed "
                    + "in 'on'.");
            } else {
                String hint = switch (mode) {
                    case GROUND -> "no free spot on top of a sturdy block was kept; the box "
                        + "must include the air layer just above the ground";
                    case CEILING -> "no free spot right under a sturdy block was kept; the box "
                        + "must include the air layer under the ceiling";
                    case WALL -> "no free spot beside a sturdy wall was kept; the box must "
                        + "include the air along the wall";
                };
                // The density hint is added only below 1.0, since at 1.0 every kept spot already
                // gets a block.
                sb.append(hint).append(density < 1.0
                    ? " (or raise density, now " + density + ")." : ".");
            }
            return sb.toString();
        }
        sb.append("Scattered ").append(blocks).append(" blocks ").append(where).append(": ");
        int i = 0;
        for (Map.Entry<String, Integer> e : kinds.entrySet()) {
            // The separator is skipped for the first entry, giving text such as "5
            // minecraft:short_grass, 2 minecraft:poppy".
            sb.append(i++ == 0 ? "" : ", ").append(e.getValue()).append(' ').append(e.getKey());
        }
        // blocks exceeds items only when some spot holds two states, e.g. 3 items and 4 blocks.
        sb.append(blocks > items ? " (two-block plants count twice)." : ".");
        // chosen holds every spot accepted during planning, so a size above the number placed
        // means accepted spots were dropped by the plan; the message attributes this to max_count.
        if (surface.chosen.size() > items) {
            sb.append(" max_count ").append(maxCount).append(" was reached: ")
                .append(surface.chosen.size()).append(" spots qualified and ").append(items)
                .append(" were kept, spread evenly over the box.");
        }
        if (surface.unfit > 0) {
            sb.append(' ').append(surface.unfit)
                .append(" spots skipped: the block cannot stay there (e.g. a flower on stone, "
                    + "a mushroom in full light).");
        }
        // The remaining limit is read after consume, so it already reflects this call.
        return sb.append(" Limit left: ").append(ed.budget().remaining()).append('.').toString();
    }

    /**
     * A key set to JSON null counts as absent, just like a missing key.
     */
    private static boolean absent(JsonObject args, String key) {
        return !args.has(key) || args.get(key).isJsonNull();
    }

    /**
     * Returns def for a missing or null key; any non-numeric value, including a string or boolean,
     * raises a ToolException.
     */
    private static double number(JsonObject args, String key, double def) {
        JsonElement e = args.get(key);
        if (e == null || e.isJsonNull()) {
            return def;
        }
        if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isNumber()) {
            throw new ToolException("Argument '" + key + "' must be a number.");
        }
        return e.getAsDouble();
    }

    /** The 'on' argument: the allowed supports, or null for any sturdy block. */
    private static List<Pattern> supports(JsonObject args) {
        // null, not an empty list, signals that any sturdy block may support; WorldSurface tests
        // on != null before using the list.
        if (absent(args, "on")) {
            return null;
        }
        if (!args.get("on").isJsonArray()) {
            throw new ToolException("'on' must be an array of block ids, e.g. "
                + "[\"minecraft:grass_block\",\"minecraft:moss_block\"].");
        }
        JsonArray array = args.getAsJsonArray("on");
        // The length is checked before any id is parsed, so an overlong list fails without
        // touching BlockIds.
        if (array.size() > MAX_ON) {
            throw new ToolException("'on' lists at most " + MAX_ON + " blocks, got " + array.size() + ".");
        }
        List<Pattern> out = new ArrayList<>(array.size());
        for (JsonElement e : array) {
            if (!e.isJsonPrimitive()) {
                throw new ToolException("'on' must hold block ids as strings, "
                    + "e.g. \"minecraft:grass_block\".");
            }
            out.add(BlockIds.parse(e.getAsString()));
        }
        // An empty array is treated like a missing 'on', so [] means any sturdy support rather
        // than no support at all.
        return out.isEmpty() ? null : out;
    }

    /**
     * Relies on Face and Direction sharing constant names; Direction.valueOf throws
     * IllegalArgumentException for a name it does not have.
     */
    private static Direction direction(Face f) {
        return Direction.valueOf(f.name());
    }

    /**
     * Reading and fitting: everything core does not see (blocks at the edge,
     * loaded chunks, rules of the game) lives here.
     */
    private static final class WorldSurface implements Scatter.Surface {

        private final WorldEditor ed;
        private final Box region;
        private final Mode mode;
        private final Palette<BlockState> palette;
        private final List<Pattern> on;
        // Per-axis offsets into the palette pattern, derived from the seed.
        private final int shiftX;
        private final int shiftZ;
        /**
         * Shared scratch position: at() moves it to the cell it reads and holds() then passes it
         * to isFaceSturdy, so it is only valid right after at() for that same cell.
         */
        private final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        /** Spot to the blocks to be placed there (two, for a two-block plant). */
        final Map<Vec3i, BlockState[]> chosen = new HashMap<>();
        /** Spots rejected because their support was not listed in 'on'. */
        int filtered;
        /** Spots found but where no picked block could stay. */
        int unfit;

        /**
         * Holds no world state of its own; every read happens lazily through at() as the planner
         * calls the interface methods.
         */
        WorldSurface(WorldEditor ed, Box region, Mode mode, Palette<BlockState> palette,
                     long seed, List<Pattern> on) {
            this.ed = ed;
            this.region = region;
            this.mode = mode;
            this.palette = palette;
            this.on = on;
            // The seed is multiplied by a constant (wrapping on overflow), shifted right by 16
            // without sign and reduced modulo 1 << 20, giving an offset in 0..1048575; seed 0
            // gives offset 0, so the palette is read at the real coordinates.
            this.shiftX = Math.floorMod(seed * 0x9E3779B97F4A7C15L >>> 16, 1 << 20);
            // Computed the same way with its own constant; y gets no shift, so the palette's
            // height range stays tied to real y.
            this.shiftZ = Math.floorMod(seed * 0xC2B2AE3D27D4EB4FL >>> 16, 1 << 20);
        }

        @Override
        public boolean isFree(int x, int y, int z) {
            BlockState s = at(x, y, z);
            // Ground mode lets Plants.scatterMayReplace decide which existing blocks may be
            // covered; ceiling and wall spots must be plain air.
            return mode == Mode.GROUND ? Plants.scatterMayReplace(s) : s.isAir();
        }

        @Override
        public boolean sturdyUp(int x, int y, int z) {
            // Asks whether the block at (x, y, z) can carry something on its top face; sturdyDown
            // and sturdy ask the same for the bottom and a given side.
            return holds(x, y, z, Direction.UP);
        }

        @Override
        public boolean sturdyDown(int x, int y, int z) {
            return holds(x, y, z, Direction.DOWN);
        }

        @Override
        public boolean sturdy(int x, int y, int z, Face face) {
            return holds(x, y, z, direction(face));
        }

        @Override
        public boolean accepts(int x, int y, int z, Face support) {
            // support is the direction from the spot to its support, so adding its offsets reaches
            // the support block; it is tested against 'on' here because holds also passes unlisted
            // blocks that are merely sturdy.
            if (on != null && !listed(at(x + support.dx(), y + support.dy(), z + support.dz()))) {
                filtered++;
                return false;
            }
            BlockPos pos = new BlockPos(x, y, z);
            // The palette is sampled at the shifted x and z but the real y, then fitted to the
            // support; with seed 0 the spot (4, 65, 7) samples the palette at (4, 65, 7).
            BlockState state = fit(
                palette.pick(x + shiftX, y, z + shiftZ), support, pos
            );
            // fit returns null when the block has no side toward the support; otherwise the game's
            // own survival rule, evaluated at the spot in the live level, decides.
            if (state == null || !state.canSurvive(ed.level(), pos)) {
                unfit++;
                return false;
            }
            BlockState[] states = {state};
            if (state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)) {
                // Tall plants only stand on the ground and need air above for
                // their upper half.
                if (mode != Mode.GROUND || y + 1 > ed.level().getMaxY() || !at(x, y + 1, z).isAir()) {
                    unfit++;
                    return false;
                }
                // Both halves are derived from the fitted state, so every property fit set carries
                // over to the upper half as well.
                states = new BlockState[] {
                    state.setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.LOWER),
                    state.setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.UPPER),
                };
            }
            // Only accepted spots are recorded; the map is keyed by position, so a spot accepted
            // twice keeps its last states.
            chosen.put(new Vec3i(x, y, z), states);
            return true;
        }

        /** Whether this block holds: listed in 'on', or sturdy on the given side. */
        private boolean holds(int x, int y, int z, Direction side) {
            // at() also moves cursor to this cell, which the sturdiness test below relies on.
            BlockState s = at(x, y, z);
            // Air never supports, and this includes unloaded cells outside the box, which at()
            // reports as air.
            if (s.isAir()) {
                return false;
            }
            // Parsed as (listed) || (sturdy): a listed block holds even without a sturdy face, and
            // an unlisted sturdy block still holds here, leaving accepts to reject it by the 'on'
            // list.
            return on != null && listed(s) || s.isFaceSturdy(ed.level(), cursor, side);
        }

        /**
         * Callers check on != null first, since on is null when any support is allowed; the scan
         * stops at the first matching pattern out of at most MAX_ON.
         */
        private boolean listed(BlockState s) {
            for (Pattern p : on) {
                if (p.matches(s)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * The selected block fit to its support: lanterns hang or stand, wall
         * torches lean away from their wall, vines and glow lichen attach on
         * the right side (and on more walls in wall mode). Null when the block
         * cannot be attached there at all; whether it can stay is decided by
         * {@code canSurvive}.
         */
        private BlockState fit(BlockState s, Face support, BlockPos pos) {
            // toSupport points from the spot to its support, e.g. NORTH for a wall on the north
            // side.
            Direction toSupport = direction(support);
            if (s.hasProperty(BlockStateProperties.HANGING)) {
                // Hanging blocks hang only in ceiling mode; on the ground and on walls HANGING is
                // set to false.
                s = s.setValue(BlockStateProperties.HANGING, mode == Mode.CEILING);
            }
            if (s.hasProperty(BlockStateProperties.ATTACH_FACE)) {
                s = s.setValue(BlockStateProperties.ATTACH_FACE, switch (mode) {
                    case GROUND -> AttachFace.FLOOR;
                    case CEILING -> AttachFace.CEILING;
                    case WALL -> AttachFace.WALL;
                });
            }
            // Vertical direction is set only on the ground (UP) and under ceilings (DOWN); wall
            // mode leaves the block's own value.
            if (s.hasProperty(BlockStateProperties.VERTICAL_DIRECTION) && mode != Mode.WALL) {
                s = s.setValue(BlockStateProperties.VERTICAL_DIRECTION,
                    mode == Mode.GROUND ? Direction.UP : Direction.DOWN);
            }
            if (s.hasProperty(BlockStateProperties.FACING)) {
                // Blocks with a facing point away from their support.
                s = s.setValue(BlockStateProperties.FACING, toSupport.getOpposite());
            }
            // Horizontal facing changes only in wall mode; cocoa faces its support while other
            // blocks face away, so a wall to the north gives cocoa NORTH and a wall torch SOUTH.
            if (s.hasProperty(BlockStateProperties.HORIZONTAL_FACING) && mode == Mode.WALL) {
                s = s.setValue(BlockStateProperties.HORIZONTAL_FACING,
                    s.getBlock() instanceof CocoaBlock ? toSupport : toSupport.getOpposite());
            }
            // Multiface blocks and vines get their side flags rebuilt by attach, which may return
            // null.
            if (s.getBlock() instanceof MultifaceBlock || s.getBlock() instanceof VineBlock) {
                s = attach(s, support, pos);
            }
            return s;
        }

        /**
         * Clears every side of a multiface block or vine and sets the side
         * towards the support; in wall mode also the other horizontal sides
         * that can attach. Null when the block has no side towards the support.
         */
        private BlockState attach(BlockState s, Face support, BlockPos pos) {
            // Every existing side flag is cleared first, so sides set in the palette's state don't
            // carry into the result.
            for (BooleanProperty p : PipeBlock.PROPERTY_BY_DIRECTION.values()) {
                if (s.hasProperty(p)) {
                    s = s.setValue(p, false);
                }
            }
            BooleanProperty main = PipeBlock.PROPERTY_BY_DIRECTION.get(direction(support));
            // A block without a flag for the support's direction cannot attach there; e.g. a block
            // lacking a downward flag yields null on the ground, and accepts counts that spot as
            // unfit.
            if (!s.hasProperty(main)) {
                return null;
            }
            s = s.setValue(main, true);
            // In wall mode each other horizontal side is also set where MultifaceBlock.canAttachTo
            // reports a surface at pos in that direction, so a vine in a corner clings to both
            // walls.
            if (mode == Mode.WALL) {
                for (Face f : Face.HORIZONTAL) {
                    BooleanProperty p = PipeBlock.PROPERTY_BY_DIRECTION.get(direction(f));
                    if (f != support && s.hasProperty(p)
                            && MultifaceBlock.canAttachTo(ed.level(), pos, direction(f))) {
                        s = s.setValue(p, true);
                    }
                }
            }
            return s;
        }

        /** The block in the world; outside the box's columns, unloaded chunks read as air. */
        private BlockState at(int x, int y, int z) {
            // Setting cursor here is what lets holds() pass it on to isFaceSturdy afterwards.
            cursor.set(x, y, z);
            // Positions outside the box's columns are only read in loaded chunks.
            boolean inside = x >= region.min().x() && x <= region.max().x()
                && z >= region.min().z() && z <= region.max().z();
            // Inside the box's columns the block is read at any height without a load check;
            // outside them, only loaded chunks are read.
            if (inside || ed.level().isLoaded(cursor)) {
                return ed.get(cursor);
            }
            // Every other cell reads as air, which holds treats as no support and, outside ground
            // mode, isFree treats as free.
            return Blocks.AIR.defaultBlockState();
        }
    }
}
