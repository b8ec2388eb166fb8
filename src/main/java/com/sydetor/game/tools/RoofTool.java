/*
 * Builds a roof of one of five shapes on a rectangular wall outline in a single edit. run
 * validates the corners, the type, the numeric ranges and the arguments that belong to other roof
 * types, then parses the stairs and any alternate stairs. Roofs then turns the footprint into a
 * plan of typed cells. Full blocks and slabs are derived from the stairs material only when the
 * plan actually contains cells of that kind. Last, every cell is charged to the budget and written
 * inside world.edit, with stairs cells getting the facing and shape the plan chose.
 */
package com.sydetor.game.tools;

import com.sydetor.core.geometry.Box;
import com.sydetor.core.geometry.Cardinal;
import com.sydetor.core.geometry.Palette;
import com.sydetor.core.geometry.Roofs;
import com.sydetor.core.geometry.Vec3i;
import com.sydetor.game.BlockIds;
import com.sydetor.game.ToolException;
import com.sydetor.game.WorldSession;
import com.google.gson.JsonObject;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

final class RoofTool extends GameTool {

    /**
     * Accepted type names; the switch in run relies on this check, so anything reaching its
     * default branch is "flat".
     */
    private static final List<String> TYPES = List.of("gable", "hip", "shed", "pyramid", "flat");

    RoofTool(WorldSession world) {
        super(world, "roof",
                "Builds a whole roof on a rectangular building in one call, with every stair facing "
              + "the right way: gable (two slopes meeting at a ridge, the default), hip (four slopes), "
              + "shed (one slope rising toward high_side), pyramid (four slopes to a point, square "
              + "footprint) or flat (a slab deck). "
              + "min and max are two opposite corners of the outer edge of the walls seen from above, "
              + "both at the y of the roof row that sits on the wall line: one block above the top "
              + "course of the walls. Rows that overhang the walls step down one block per block "
              + "outward, so the slope meets the wall top. The stairs climb toward the ridge and the "
              + "corners of hip roofs get corner pieces, so nothing needs fixing afterwards; an "
              + "odd-width ridge is a row of full blocks. "
              + "Example: {\"type\":\"gable\",\"min\":{\"x\":0,\"y\":70,\"z\":0},"
              + "\"max\":{\"x\":10,\"y\":70,\"z\":6},\"stairs\":\"minecraft:dark_oak_stairs\","
              + "\"gable_fill\":\"minecraft:spruce_planks\"}. "
              + "Every block placed counts against the block limit.",
                """
                {"type":"object","properties":{\
                "type":{"type":"string","enum":["gable","hip","shed","pyramid","flat"],"default":"gable","description":"gable (default): two slopes and a ridge. hip: four slopes. shed: one slope rising toward high_side, closed by a wall cap on that side. pyramid: four slopes to a point, square footprint. flat: a slab deck with stepped eaves."},\
                "min":%s,\
                "max":%s,\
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
                },"required":["min","max","stairs"]}""".formatted(ArchitectureArgs.vec(
                        "One corner of the outer edge of the walls seen from above. y is the roof row "
                        + "on the wall line, one above the top course of the walls: walls topped at y=69 give y=70."),
                        ArchitectureArgs.vec("The opposite corner, at the same y as min.")));
    }

    @Override
    protected String run(JsonObject a) {
        // min and max are corners of the wall outline, both at the y of the roof row on the wall line,
        // so they have to agree on y.
        Vec3i min = ToolArgs.vec(a, "min");
        Vec3i max = ToolArgs.vec(a, "max");
        if (min.y() != max.y()) {
            throw new ToolException("min and max must have the same y: the roof row on the wall line, "
                    + "one above the top course of the walls. Got y=" + min.y() + " and y=" + max.y() + ".");
        }
        Box footprint = Box.of(min, max);

        // Stripping and lowercasing means " Hip " is accepted as "hip", and an absent type becomes
        // "gable".
        String type = ToolArgs.optString(a, "type", "gable").strip().toLowerCase(java.util.Locale.ROOT);
        if (!TYPES.contains(type)) {
            throw new ToolException("Unknown roof type '" + type + "'. Use gable, hip, shed, pyramid or flat.");
        }
        // Each range call has the form default, minimum, maximum: overhang defaults to 1, the
        // other two to 0, and all three have lower bound 0.
        int overhang = ArchitectureArgs.range(a, "overhang", 1, 0, Roofs.MAX_OVERHANG);
        int endOverhang = ArchitectureArgs.range(a, "end_overhang", 0, 0, Roofs.MAX_END_OVERHANG);
        int parapet = ArchitectureArgs.range(a, "parapet", 0, 0, Roofs.MAX_PARAPET);
        // This runs after the ranges are parsed, so an explicit end_overhang or parapet of 0 on
        // the wrong roof type passes, while gable_fill, high_side or ridge are refused whenever
        // they are given.
        refuseMisplaced(a, type, endOverhang, parapet);

        BlockState stairs = BlockIds.parseState(ToolArgs.string(a, "stairs"));
        BlockState alt = ArchitectureArgs.optBlock(a, "stairs_alt");
        // The message is built from the raw argument strings rather than the parsed states, so it
        // shows exactly what was sent.
        if (!ArchitectureArgs.isStairs(stairs) || (alt != null && !ArchitectureArgs.isStairs(alt))) {
            throw new ToolException((alt == null ? "stairs must be a stairs block"
                    : "stairs and stairs_alt must both be stairs blocks")
                    + " (an id ending in _stairs, such as minecraft:dark_oak_stairs); got stairs="
                    + ToolArgs.string(a, "stairs")
                    + (alt == null ? "" : ", stairs_alt=" + ToolArgs.string(a, "stairs_alt")) + ".");
        }
        Palette<BlockState> slopes = slopes(a, stairs, alt);
        BlockState slab = ArchitectureArgs.slab(a, "slab");
        BlockState block = ArchitectureArgs.optBlock(a, "block");
        BlockState fill = ArchitectureArgs.optBlock(a, "gable_fill");

        // The gable and shed calls receive whether gable_fill was given, and the gable, hip and
        // pyramid calls whether a slab was given, so the plan can be shaped by those options
        // before the blocks themselves are settled.
        Roofs.Plan plan = switch (type) {
            case "gable" -> Roofs.gable(footprint, ridgeAlongX(a, footprint, type), overhang, endOverhang,
                    fill != null, slab != null);
            case "hip" -> {
                ridgeAlongX(a, footprint, type); // validated but unused: a hip roof has no choice
                yield Roofs.hip(footprint, overhang, slab != null);
            }
            case "pyramid" -> Roofs.pyramid(footprint, overhang, slab != null);
            case "shed" -> Roofs.shed(footprint, ArchitectureArgs.cardinal(a, "high_side", Cardinal.NORTH),
                    overhang, endOverhang, fill != null);
            default -> Roofs.flat(footprint, overhang, parapet);
        };

        StringBuilder notes = new StringBuilder();
        // A full block is derived only when the plan holds BLOCK cells, so a roof without any
        // never fails because its stairs have no matching full block; afterwards block is non-null
        // whenever a BLOCK cell exists.
        if (block == null && plan.cells().stream().anyMatch(c -> c.part() == Roofs.Part.BLOCK)) {
            block = ArchitectureArgs.derivedBlock(stairs).orElseThrow(() -> new ToolException("This roof "
                    + "needs full blocks (" + fullBlockUse(type) + ") and none matches "
                    + ArchitectureArgs.id(stairs) + ". Give 'block', e.g. minecraft:stone_bricks."));
            notes.append(" Full blocks: ").append(ArchitectureArgs.id(block)).append('.');
        }
        // Same rule for slabs: after this, slab, and therefore deck below, is non-null whenever
        // the plan holds a SLAB cell.
        if (slab == null && plan.cells().stream().anyMatch(c -> c.part() == Roofs.Part.SLAB)) {
            slab = ArchitectureArgs.derivedSlab(stairs).orElseThrow(() -> new ToolException("A flat "
                    + "roof needs slabs for its deck and none matches " + ArchitectureArgs.id(stairs)
                    + ". Give 'slab', e.g. minecraft:stone_brick_slab."));
            notes.append(" Slabs: ").append(ArchitectureArgs.id(slab)).append('.');
        }
        // full is an effectively final copy so the lambda below can capture it.
        BlockState full = block;
        // Slab cells are always laid as bottom slabs.
        BlockState deck = slab == null ? null : ArchitectureArgs.bottomSlab(slab);

        return world.edit("roof", ed -> {
            // Every cell is counted and charged, including cells whose block might already be in
            // place, and the count is checked before the plan's bounds are required and before
            // anything is charged.
            long n = plan.cells().size();
            ed.budget().check(n);
            ed.requireBox(plan.bounds());
            ed.budget().consume(n);
            for (Roofs.Cell c : plan.cells()) {
                Vec3i p = c.pos();
                BlockPos pos = ToolArgs.pos(p);
                BlockState state = switch (c.part()) {
                    // The palette is picked at the cell's own coordinates, so with stairs_alt the
                    // same positions get the same mix each time; stair then applies the plan's
                    // facing and shape to whichever stairs was picked.
                    case STAIRS -> ArchitectureArgs.stair(slopes.pick(p.x(), p.y(), p.z()), c.facing(), c.shape());
                    case BLOCK -> full;
                    case SLAB -> deck;
                    case FILL -> fill;
                };
                // The return value of set is not used, so the result always reports n, the number
                // of cells in the plan.
                ed.set(pos, state);
            }
            return "Built a " + type + " roof (" + n + " blocks), " + topLabel(type) + " at y="
                    + plan.top() + ", " + ArchitectureArgs.where(plan.bounds()) + "."
                    + notes + " Limit left: " + ed.budget().remaining() + ".";
        });
    }

    /** Arguments that belong to one family of roof: refuse them elsewhere rather than ignore them. */
    private static void refuseMisplaced(JsonObject a, String type, int endOverhang, int parapet) {
        // Only gable and shed roofs have open ends, so only they accept end_overhang and
        // gable_fill.
        boolean openEnds = type.equals("gable") || type.equals("shed");
        if (endOverhang > 0 && !openEnds) {
            throw new ToolException("end_overhang only applies to gable and shed roofs; a " + type
                    + " roof overhangs on all four sides with overhang.");
        }
        if (ArchitectureArgs.given(a, "gable_fill") && !openEnds) {
            throw new ToolException("gable_fill only applies to gable and shed roofs, whose ends are "
                    + "open triangles; a " + type + " roof has none.");
        }
        if (parapet > 0 && !type.equals("flat")) {
            throw new ToolException("parapet only applies to flat roofs.");
        }
        if (ArchitectureArgs.given(a, "high_side") && !type.equals("shed")) {
            throw new ToolException("high_side only applies to shed roofs.");
        }
        // ridge is allowed for hip here; whether its direction fits a hip footprint is checked
        // later in ridgeAlongX.
        if (ArchitectureArgs.given(a, "ridge") && !type.equals("gable") && !type.equals("hip")) {
            throw new ToolException("ridge only applies to gable and hip roofs.");
        }
    }

    /** The slope stairs: one block, or two blocks mixed by position. */
    private static Palette<BlockState> slopes(JsonObject a, BlockState stairs, BlockState alt) {
        double variation = ArchitectureArgs.number(a, "variation", 0);
        // Written as a negated range test so that NaN fails it too and is refused.
        if (!(variation >= 0 && variation <= 1)) {
            throw new ToolException("variation must be between 0 and 1, got " + variation + ".");
        }
        if (variation > 0 && alt == null) {
            throw new ToolException("variation mixes in stairs_alt: give stairs_alt too "
                    + "(a second stairs block, e.g. minecraft:spruce_stairs).");
        }
        // variation and stairs_alt must be given together; either one alone is refused, so neither
        // is silently ignored.
        if (alt != null && variation == 0) {
            throw new ToolException("stairs_alt is mixed in by variation: give variation too "
                    + "(its share from 0 to 1, e.g. 0.25).");
        }
        // With variation 0.25 the weights are 0.75 for stairs and 0.25 for stairs_alt at scale 1;
        // variation 1 skips the scatter and uses stairs_alt alone.
        if (alt == null) return Palette.single(stairs);
        // Weighted scatter, fixed by position and seed.
        return variation == 1 ? Palette.single(alt)
                : Palette.random(List.of(new Palette.Entry(stairs, 1 - variation),
                new Palette.Entry(alt, variation)), 1, ToolArgs.optInt(a, "seed", 0));
    }

    /** Gable: the ridge runs along the longer side unless one is given. Hip: it always does. */
    private static boolean ridgeAlongX(JsonObject a, Box footprint, String type) {
        // Ties go to x, so a square footprint defaults to a ridge along x.
        boolean longerX = footprint.sizeX() >= footprint.sizeZ();
        if (!ArchitectureArgs.given(a, "ridge")) return longerX;
        String r = ToolArgs.string(a, "ridge").strip().toLowerCase(java.util.Locale.ROOT);
        if (!r.equals("x") && !r.equals("z")) {
            throw new ToolException("ridge must be x or z (the axis the ridge runs along), got '"
                    + r + "'.");
        }
        boolean alongX = r.equals("x");
        // A hip on a square footprint accepts either axis; on a footprint with sizeX 11 and sizeZ
        // 7 a ridge of "z" is refused because x is longer.
        if (type.equals("hip") && footprint.sizeX() != footprint.sizeZ() && alongX != longerX) {
            throw new ToolException("A hip roof's ridge always runs along the longer side of the "
                    + "footprint (" + (longerX ? "x" : "z") + " here, " + footprint.sizeX() + " by "
                    + footprint.sizeZ() + "). Leave out ridge, or use a gable roof to choose its direction.");
        }
        return alongX;
    }

    /**
     * Names what the full blocks are for in the error raised when none can be derived; gable and
     * hip fall to the default, the ridge.
     */
    private static String fullBlockUse(String type) {
        return switch (type) {
            case "pyramid" -> "for the apex";
            case "shed" -> "for the wall cap on the high side";
            case "flat" -> "for the parapet";
            default -> "for the ridge";
        };
    }

    /** Where the last row of the slopes sits, named for the shape it forms. */
    private static String topLabel(String type) {
        // Gable and hip both fall to the default label, "ridge", in the result text.
        return switch (type) {
            case "pyramid" -> "apex";
            case "shed" -> "top row";
            case "flat" -> "deck";
            default -> "ridge";
        };
    }
}
