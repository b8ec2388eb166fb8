/*
 * Turns tool arguments into a placed roof in three stages: check the arguments, ask RoofBuilder
 * for a layout, then place the blocks. execute reads two corners that must share one y, the roof
 * type and the numeric options, then uses checkOptions to refuse options the type cannot use. It
 * builds a stair palette that may mix in stairs_alt. RoofBuilder returns positions tagged with a
 * kind (stairs, full block, slab or fill), and execute picks a default full block or slab from the
 * stairs material only when the layout contains that kind. Placement runs inside ToolRunner.build,
 * which reserves the block count against the budget before any block is set.
 */
package com.sydetor.core;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** The {@code roof} tool. */
final class RoofTool extends AbstractTool {

    /**
     * execute refuses any type outside this list, so the default branch of its dispatch switch
     * only ever sees flat.
     */
    private static final List<String> roofTypes = List.of("gable", "hip", "shed", "pyramid", "flat");

    /**
     * The two %s slots in the schema take the definitions of min and max from
     * ArgParser.schemaString, each with its own description.
     */
    RoofTool(ToolContext context) {
        super(context, "roof", """
                Builds a whole roof on a rectangular building in one call, with every stair facing the right way: gable (two slopes meeting at a ridge, the default), hip (four slopes), shed (one slope rising toward high_side), pyramid (four slopes to a point, square footprint) or flat (a slab deck). min and max are two opposite corners of the outer edge of the walls seen from above, both at the y of the roof row that sits on the wall line: one block above the top course of the walls. Rows that overhang the walls step down one block per block outward, so the slope meets the wall top. The stairs climb toward the ridge and the corners of hip roofs get corner pieces, so nothing needs fixing afterwards; an odd-width ridge is a row of full blocks. Example: {"type":"gable","min":{"x":0,"y":70,"z":0},"max":{"x":10,"y":70,"z":6},"stairs":"minecraft:dark_oak_stairs","gable_fill":"minecraft:spruce_planks"}. Every block placed counts against the block limit.""", """
                {"type":"object","properties":{\
                "type":{"type":"string","enum":["gable","hip","shed","pyramid","flat"],"default":"gable","description":"gable (default): two slopes and a ridge. hip: four slopes. shed: one slope rising toward high_side, closed by a wall cap on that side. pyramid: four slopes to a point, square footprint. flat: a slab deck with stepped eaves."},\
                "min":%s,"max":%s,\
                "stairs":{"type":"string","description":"Stairs block for the slopes, e.g. minecraft:dark_oak_stairs. Facing, half and shape are set by the tool."},\
                "stairs_alt":{"type":"string","description":"A second stairs block mixed in for a weathered roof, e.g. minecraft:spruce_stairs. Needs variation."},\
                "variation":{"type":"number","minimum":0,"maximum":1,"default":0,"description":"Share of stairs_alt among the stairs, from 0 to 1, e.g. 0.25. Default 0. The pattern is fixed by position."},\
                "seed":{"type":"integer","default":0,"description":"Changes the pattern of stairs_alt. Default 0."},\
                "slab":{"type":"string","description":"Slab for the deck of a flat roof and, when given, a cap on a full-block ridge or apex. Default: the slab of the stairs material (oak_stairs gives oak_slab)."},\
                "block":{"type":"string","description":"Full block for an odd-width ridge, the apex of an odd pyramid, the wall cap of a shed and the parapet. Default: the full block of the stairs material (oak_stairs gives oak_planks, stone_brick_stairs gives stone_bricks)."},\
                "overhang":{"type":"integer","minimum":0,"maximum":3,"default":1,"description":"How far the eaves stick out past the walls, one block lower per block: on the two sloped sides of a gable, the low side of a shed, all four sides of hip, pyramid and flat. Default 1."},\
                "end_overhang":{"type":"integer","minimum":0,"maximum":2,"default":0,"description":"Gable and shed: how far the rows and the ridge run past the two end walls. Default 0."},\
                "ridge":{"type":"string","enum":["x","z"],"description":"Gable: the axis the ridge runs along, the slopes falling toward the two other sides. Default: the longer side (x when the footprint is at least as long in x as in z). A hip ridge always runs along the longer side."},\
                "high_side":{"type":"string","enum":["north","south","east","west"],"default":"north","description":"Shed only: the side the roof rises toward (north is -z, east is +x). Default north."},\
                "gable_fill":{"type":"string","description":"Gable and shed: block that closes the triangular end walls, in the planes of the end walls, e.g. minecraft:spruce_planks. Default: left open."},\
                "parapet":{"type":"integer","minimum":0,"maximum":2,"default":0,"description":"Flat only: height in blocks of a wall of block standing on the edge of the deck. Default 0."}\
                },"required":["min","max","stairs"]}""".formatted(
                ArgParser.schemaString("One corner of the outer edge of the walls seen from above. "
                        + "y is the roof row on the wall line, one above the top course of the walls: "
                        + "walls topped at y=69 give y=70."),
                ArgParser.schemaString("The opposite corner, at the same y as min.")));
    }

    @Override
    protected String execute(JsonObject args) {
        var min = JsonArgs.coord(args, "min");
        var max = JsonArgs.coord(args, "max");
        // A roof starts from a single base row, so two different y values are refused rather than
        // one being chosen.
        if (min.y() != max.y()) {
            throw new ToolException("min and max must have the same y: the roof row on the wall line, " +
                    "one above the top course of the walls. Got y=" + min.y() + " and y=" + max.y() + ".");
        }
        var box = BlockBox.of(min, max);
        // Defaults to gable; stripping and lower-casing let " Hip " match "hip".
        var type = JsonArgs.string(args, "type", "gable").strip().toLowerCase(Locale.ROOT);
        if (!roofTypes.contains(type)) {
            throw new ToolException(
                    "Unknown roof type '" + type + "'. Use gable, hip, shed, pyramid or flat.");
        }
        // Defaults are 1, 0 and 0, bounded by RoofBuilder's maximums, so the builders only receive
        // values inside their limits.
        var overhang = ArgParser.intArg(args, "overhang", 1, 0, RoofBuilder.MAX_OVERHANG);
        var endOverhang = ArgParser.intArg(args, "end_overhang", 0, 0, RoofBuilder.MAX_END_OVERHANG);
        var parapet = ArgParser.intArg(args, "parapet", 0, 0, RoofBuilder.MAX_PARAPET);
        // Runs after the three integers are read, because it tests their values and not only
        // whether the keys are present.
        checkOptions(args, type, endOverhang, parapet);

        var stairs = BlockStates.parse(JsonArgs.string(args, "stairs"));
        var stairsAlt = ArgParser.optionalBlock(args, "stairs_alt");
        // && binds tighter than ||, so this fails when stairs is not a stairs block, or when
        // stairs_alt is given and is not one.
        if (!ArgParser.isStairs(stairs) || stairsAlt != null && !ArgParser.isStairs(stairsAlt)) {
            throw new ToolException((stairsAlt == null ? "stairs must be a stairs block"
                    : "stairs and stairs_alt must both be stairs blocks")
                    + " (an id ending in _stairs, such as minecraft:dark_oak_stairs); got stairs="
                    + JsonArgs.string(args, "stairs")
                    + (stairsAlt == null ? "" : ", stairs_alt=" + JsonArgs.string(args, "stairs_alt")) + ".");
        }
        // The palette is built before any layout is computed, so a bad variation and stairs_alt
        // pairing fails without any work on the roof.
        var palette = buildStairPicker(args, stairs, stairsAlt);
        var slab = ArgParser.optionalSlab(args, "slab");
        var block = ArgParser.optionalBlock(args, "block");
        var gableFill = ArgParser.optionalBlock(args, "gable_fill");

        // The builders get only flags saying whether gable_fill or slab was given, not the blocks
        // themselves; the layout fixes positions and kinds, and the actual blocks are chosen per
        // kind further down.
        var result = switch (type) {
            case "gable" -> RoofBuilder.gable(box, resolveRidgeAxis(args, box, type),
                    overhang, endOverhang, gableFill != null, slab != null);
            case "shed" -> RoofBuilder.shed(box, ArgParser.enumArg(args, "high_side", Direction2.NORTH),
                    overhang, endOverhang, gableFill != null);
            case "hip" -> {
                resolveRidgeAxis(args, box, type); // only validates 'ridge': a hip ridge follows the longer side
                yield RoofBuilder.hip(box, overhang, slab != null);
            }
            case "pyramid" -> RoofBuilder.pyramid(box, overhang, slab != null);
            default -> RoofBuilder.flat(box, overhang, parapet);
        };

        var notes = new StringBuilder();
        // A default full block is derived from the stairs only when the layout really contains
        // BLOCK entries, so a roof without any never needs a matching full block; the chosen
        // default is noted in the result text.
        if (block == null && result.blocks().stream().anyMatch(b -> b.kind() == RoofBuilder.RoofBlockKind.BLOCK)) {
            block = ArgParser.fullBlockFor(stairs).orElseThrow(() -> new ToolException("This roof needs full blocks (" +
                    placementNote(type) + ") and none matches " + ArgParser.describeState(stairs) +
                    ". Give 'block', e.g. minecraft:stone_bricks."));
            notes.append(" Full blocks: ").append(ArgParser.describeState(block)).append('.');
        }
        // The same rule applies to slabs: a default is looked up only when some SLAB entry exists,
        // and it is reported in the notes.
        if (slab == null && result.blocks().stream().anyMatch(b -> b.kind() == RoofBuilder.RoofBlockKind.SLAB)) {
            slab = ArgParser.slabFor(stairs).orElseThrow(() -> new ToolException(
                    "A flat roof needs slabs for its deck and none matches " + ArgParser.describeState(stairs) +
                    ". Give 'slab', e.g. minecraft:stone_brick_slab."));
            notes.append(" Slabs: ").append(ArgParser.describeState(slab)).append('.');
        }
        // block and slab are reassigned above, so the lambda below cannot capture them; these
        // effectively final copies are what it reads.
        var fullBlock = block;
        var slabBlock = slab == null ? null : ArgParser.slabPart(slab);

        // The full count is reserved before prepare and committed before the first setBlock, so
        // the whole roof is charged to the limit before anything is placed.
        return ToolRunner.build("roof", sink -> {
            long count = result.blocks().size();
            sink.budget().reserve(count);
            sink.prepare(result.box());
            sink.budget().commit(count);
            for (var roofBlock : result.blocks()) {
                var pos = roofBlock.pos();
                BlockPos blockPos = JsonArgs.toPos(pos);
                // Stairs take their material from the palette at each position, so a given seed
                // and variation always give the same pattern; facing and shape come from the
                // layout. The other kinds reuse the single block chosen before the lambda.
                var state = switch (roofBlock.kind()) {
                    case STAIRS -> ArgParser.stairState(palette.blockAt(pos.x(), pos.y(), pos.z()),
                            roofBlock.facing(), roofBlock.shape());
                    case BLOCK -> fullBlock;
                    case SLAB -> slabBlock;
                    case FILL -> gableFill;
                };
                sink.setBlock(blockPos, state);
            }
            // The summary names the roof's top row by type through shapeLabel, at result.topY, and
            // ends with the budget left after the commit.
            return "Built a " + type + " roof (" + count + " blocks), " + shapeLabel(type) +
                    " at y=" + result.topY() + ", " + ArgParser.describeBox(result.box()) + "." +
                    notes + " Limit left: " + sink.budget().remaining() + ".";
        });
    }

    /** Refuses options that the chosen roof type cannot use, instead of silently ignoring them. */
    private static void checkOptions(JsonObject args, String type, int endOverhang, int parapet) {
        // Gable and shed are the two types with end walls and open triangular ends, so they are
        // the only ones that take end_overhang and gable_fill.
        boolean sloped = type.equals("gable") || type.equals("shed");
        // end_overhang and parapet are tested by value, so an explicit 0 passes on any type, while
        // gable_fill, high_side and ridge are refused as soon as they are present.
        if (endOverhang > 0 && !sloped) {
            throw new ToolException("end_overhang only applies to gable and shed roofs; a " + type +
                    " roof overhangs on all four sides with overhang.");
        }
        if (ArgParser.hasArg(args, "gable_fill") && !sloped) {
            throw new ToolException("gable_fill only applies to gable and shed roofs, whose ends are open " +
                    "triangles; a " + type + " roof has none.");
        }
        if (parapet > 0 && !type.equals("flat")) {
            throw new ToolException("parapet only applies to flat roofs.");
        }
        if (ArgParser.hasArg(args, "high_side") && !type.equals("shed")) {
            throw new ToolException("high_side only applies to shed roofs.");
        }
        // Hip accepts ridge only so that resolveRidgeAxis can check it against the longer side.
        if (ArgParser.hasArg(args, "ridge") && !type.equals("gable") && !type.equals("hip")) {
            throw new ToolException("ridge only applies to gable and hip roofs.");
        }
    }

    /**
     * Returns a single-block palette when no mix is needed, and otherwise a weighted one seeded
     * from seed.
     */
    private static BlockPalette<BlockState> buildStairPicker(JsonObject args, BlockState stairs,
                       /*Nullable*/ BlockState stairsAlt) {
        var variation = ArgParser.doubleArg(args, "variation", 0.0);
        // Written as a negation so that NaN, for which both comparisons are false, is also
        // refused.
        if (!(variation >= 0 && variation <= 1)) {
            throw new ToolException("variation must be between 0 and 1, got " + variation + ".");
        }
        if (variation > 0 && stairsAlt == null) {
            throw new ToolException(
                    "variation mixes in stairs_alt: give stairs_alt too (a second stairs block, e.g. minecraft:spruce_stairs).");
        }
        // An explicit variation of 0 with stairs_alt is refused as well, because nothing would be
        // mixed in.
        if (stairsAlt != null && variation == 0) {
            throw new ToolException(
                    "stairs_alt is mixed in by variation: give variation too (its share from 0 to 1, e.g. 0.25).");
        }
        if (stairsAlt == null) {
            return BlockPalette.single(stairs);
        }
        // At variation 1 only stairs_alt remains, so a single palette replaces a weighted one in
        // which stairs would have weight 0.
        if (variation == 1) {
            return BlockPalette.single(stairsAlt);
        }
        // Weights are 1 - variation and variation: variation 0.25 gives stairs 0.75 and stairs_alt
        // 0.25. seed defaults to 0.
        return BlockPalette.random(List.of(
                new BlockPalette.WeightedBlock(stairs, 1 - variation),
                new BlockPalette.WeightedBlock(stairsAlt, variation)), 1, JsonArgs.integer(args, "seed", 0));
    }

    /** True when the ridge runs along x (slopes off z). */
    private static boolean resolveRidgeAxis(JsonObject args, BlockBox box, String type) {
        // Ties go to x: a footprint with sizeX 8 and sizeZ 8 gives true, and one with sizeX 7 and
        // sizeZ 11 gives false.
        boolean xLonger = box.sizeX() >= box.sizeZ();
        if (!ArgParser.hasArg(args, "ridge")) {
            return xLonger;
        }
        var ridge = JsonArgs.string(args, "ridge").strip().toLowerCase(Locale.ROOT);
        if (!ridge.equals("x") && !ridge.equals("z")) {
            throw new ToolException("ridge must be x or z (the axis the ridge runs along), got '" + ridge + "'.");
        }
        boolean overX = ridge.equals("x");
        // A square hip footprint accepts either axis; otherwise the given axis must match the
        // longer side. For hip the caller ignores the returned value.
        if (type.equals("hip") && box.sizeX() != box.sizeZ() && overX != xLonger) {
            throw new ToolException("A hip roof's ridge always runs along the longer side of the footprint (" +
                    (xLonger ? "x" : "z") + " here, " + box.sizeX() + " by " + box.sizeZ() +
                    "). Leave out ridge, or use a gable roof to choose its direction.");
        }
        return overX;
    }

    /**
     * Fills the error message raised when no full block matches the stairs; gable and hip both
     * fall through to the ridge.
     */
    private static String placementNote(String type) {
        return switch (type) {
            case "pyramid" -> "for the apex";
            case "shed" -> "for the wall cap on the high side";
            case "flat" -> "for the parapet";
            default -> "for the ridge";
        };
    }

    /**
     * Names what result.topY measures for each type in the summary text.
     */
    private static String shapeLabel(String type) {
        return switch (type) {
            case "pyramid" -> "apex";
            case "shed" -> "top row";
            case "flat" -> "deck";
            default -> "ridge";
        };
    }
}
