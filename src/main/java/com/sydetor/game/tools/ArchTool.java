/*
 * Builds a single arch from a JSON tool call. run checks the springline endpoints, kind, sizes and
 * blocks before any edit starts, so bad input fails without touching the world. It then asks
 * Arches for a plan of cells, builds the ring palette over the plan's height, and writes every
 * cell inside one world.edit. Each cell is a ring block from the palette, the keystone block, or
 * air for the carved opening. The reply gives the counts and the box.
 */
package com.sydetor.game.tools;

import com.sydetor.core.geometry.Arches;
import com.sydetor.core.geometry.Palette;
import com.sydetor.core.geometry.Vec3i;
import com.sydetor.game.ToolException;
import com.sydetor.game.WorldSession;
import com.google.gson.JsonObject;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Builds an arch over an opening in one call. */
final class ArchTool extends GameTool {

    /**
     * Registers the tool under the name "arch" with its description and JSON schema. The schema
     * bounds are literals, while run checks against the Arches constants.
     */
    ArchTool(WorldSession world) {
        super(world, "arch",
              "Builds an arch over an opening in one call, carving the opening out of a wall "
              + "if there is one. 'from' and 'to' are the first and last block of the opening "
              + "on the springline, the row where the curve starts: same y, and a span along x "
              + "or along z. kind round (a semicircle), pointed (gothic, about 0.87 times as "
              + "high as wide), segmental (a shallow arc) or flat (a lintel); 'rise' sets how "
              + "high the opening is. The ring is 'thickness' blocks thick around the opening "
              + "and runs 'depth' blocks through the wall (a barrel vault when deep), toward "
              + "+z for a span along x and +x for a span along z, or the other way with "
              + "depth_direction negative. Give one 'block' or a 'palette' for the ring and "
              + "optionally a 'keystone' for its top centre. With carve (default true) the "
              + "opening becomes air for the whole depth. Example: {\"from\":{\"x\":3,\"y\":66,\"z\":0},"
              + "\"to\":{\"x\":7,\"y\":66,\"z\":0},\"kind\":\"round\",\"block\":\"minecraft:stone_bricks\","
              + "\"keystone\":\"minecraft:chiseled_stone_bricks\",\"depth\":2}. Every block "
              + "placed or carved counts against the block limit.",
              "{\"type\":\"object\",\"properties\":{"
              + "\"from\":" + ArchitectureArgs.vec(
                      "The first block of the opening on the springline (the row where the "
                      + "curve starts).") + ","
              + "\"to\":" + ArchitectureArgs.vec(
                      "The last block of the opening on the springline: same y as from, "
                      + "and the same x or the same z.") + ","
              + "\"kind\":{\"type\":\"string\",\"enum\":[\"round\",\"pointed\",\"segmental\","
              + "\"flat\"],\"default\":\"round\","
              + "\"description\":\"round (default): a semicircle. pointed: a gothic arch of two "
              + "arcs. segmental: a shallow arc. flat: a lintel over a rectangular opening.\"},"
              + "\"rise\":{\"type\":\"integer\",\"minimum\":1,\"maximum\":64,\"description\":"
              + "\"How many blocks high the opening is in its middle, counting the springline "
              + "row. Default for an opening W blocks wide: round W/2, pointed about 0.87 W (at "
              + "least W/2), segmental W/4 (at least 1, at most W/2), flat 1.\"},"
              + "\"thickness\":{\"type\":\"integer\",\"minimum\":1,\"maximum\":4,\"default\":1,"
              + "\"description\":\"How thick the ring is around the opening. Default 1.\"},"
              + "\"depth\":{\"type\":\"integer\",\"minimum\":1,\"maximum\":16,\"default\":1,"
              + "\"description\":\"How many blocks the arch runs through the wall; a deep one "
              + "is a barrel vault. Default 1.\"},"
              + "\"depth_direction\":{\"type\":\"string\",\"enum\":[\"positive\",\"negative\"],"
              + "\"default\":\"positive\",\"description\":\"positive (default): from the "
              + "springline toward +z for a span along x, +x for a span along z. negative: "
              + "toward -z or -x.\"},"
              + "\"block\":{\"type\":\"string\",\"description\":\"Block for the ring, e.g. "
              + "minecraft:stone_bricks. Give block or palette.\"},"
              + "\"palette\":{\"type\":\"object\",\"description\":\"Mixed blocks instead of one "
              + "block, for natural-looking surfaces. mode 'random' (default) scatters the blocks "
              + "by weight, like a wall of stone bricks with some cracked and mossy ones; "
              + "'gradient' goes from the first block at the bottom of the build to the last at "
              + "the top, each taking a share of the height proportional to its weight (blend "
              + "0-1 mixes neighbours). scale 1-16 makes patches of that size (random only). "
              + "seed changes the pattern. The pattern is fixed by position, so the same call "
              + "always gives the same result.\",\"properties\":{"
              + "\"blocks\":{\"type\":\"array\",\"minItems\":1,\"maxItems\":32,\"items\":{"
              + "\"type\":\"object\",\"properties\":{\"block\":{\"type\":\"string\"},"
              + "\"weight\":{\"type\":\"number\",\"description\":\"Relative share, default 1\"}},"
              + "\"required\":[\"block\"]}},\"mode\":{\"type\":\"string\",\"enum\":[\"random\","
              + "\"gradient\"]},\"scale\":{\"type\":\"integer\"},\"blend\":{\"type\":\"number\"},"
              + "\"seed\":{\"type\":\"integer\"}},\"required\":[\"blocks\"]},"
              + "\"keystone\":{\"type\":\"string\",\"description\":\"Block for the top centre of "
              + "the ring (two blocks wide over an even opening), e.g. "
              + "minecraft:chiseled_stone_bricks.\"},"
              + "\"carve\":{\"type\":\"boolean\",\"default\":true,\"description\":\"Make the "
              + "opening air for the whole depth; false places only the ring. "
              + "Default true.\"}},"
              + "\"required\":[\"from\",\"to\"]}");
    }

    @Override
    protected String run(JsonObject a) {
        // Both endpoints are required; ToolArgs.vec reports a missing or malformed one.
        Vec3i from = ToolArgs.vec(a, "from");
        Vec3i to = ToolArgs.vec(a, "to");
        // The springline is one row, so both endpoints must share y before the span is measured.
        if (from.y() != to.y()) {
            throw new ToolException("from and to must have the same y, the springline (the "
                                    + "row where the curve starts), got y=" + from.y()
                                    + " and y=" + to.y() + ".");
        }
        // At least one horizontal axis must match, so the span lies along x or along z and never
        // diagonally. Equal endpoints pass this check and give a one-block opening.
        if (from.x() != to.x() && from.z() != to.z()) {
            throw new ToolException("from and to must share their z (an opening along x) or "
                                    + "their x (an opening along z): an arch spans straight "
                                    + "across. Got x " + from.x() + " to " + to.x()
                                    + " and z " + from.z() + " to " + to.z() + ".");
        }
        // Stripped and lowercased, so " Round " is accepted. This same normalised name is echoed
        // in the reply.
        String kindName = ToolArgs.optString(a, "kind", "round")
                                  .strip().toLowerCase(Locale.ROOT);
        // The switch is the only place where a kind name is accepted; an unknown name throws
        // before any geometry is computed.
        Arches.Kind kind = switch (kindName) {
            case "round" -> Arches.Kind.ROUND;
            case "pointed" -> Arches.Kind.POINTED;
            case "segmental" -> Arches.Kind.SEGMENTAL;
            case "flat" -> Arches.Kind.FLAT;
            default -> throw new ToolException("Unknown kind '" + kindName
                                               + "'. Use round, pointed, segmental or flat.");
        };
        // Only one axis differs, so the larger absolute difference is the span, and the endpoints
        // are inclusive. For example, x 3 to 7 with the same z gives max(4, 0) + 1 = 5, and z 2 to
        // 9 gives 8.
        int width = Math.max(Math.abs(to.x() - from.x()), Math.abs(to.z() - from.z())) + 1;
        // An explicit rise (not null) must lie in 1..Arches.MAX_RISE. Otherwise the default comes
        // from the kind and the width just computed, so the width must exist first.
        int rise = ArchitectureArgs.given(a, "rise")
                ? ArchitectureArgs.required(a, "rise", 1, Arches.MAX_RISE)
                : Arches.defaultRise(kind, width);
        // Thickness and depth default to 1 and are range checked against the Arches limits.
        int thickness = ArchitectureArgs.range(a, "thickness", 1, 1, Arches.MAX_THICKNESS);
        int depth = ArchitectureArgs.range(a, "depth", 1, 1, Arches.MAX_DEPTH);
        // Normalised in the same way as kind. Only the two exact words pass, and the result
        // becomes the boolean handed to the plan.
        String direction = ToolArgs.optString(a, "depth_direction", "positive")
                                   .strip().toLowerCase(Locale.ROOT);
        if (!direction.equals("positive") && !direction.equals("negative")) {
            throw new ToolException("depth_direction must be positive or negative, got '"
                                    + direction + "'.");
        }
        // With carve on, the opening is set to air; with it off, only ring and keystone cells are
        // written.
        boolean carve = ToolArgs.optBool(a, "carve", true);
        // Null when no keystone is given. The plan is told whether one exists, and the null is
        // only placed for KEYSTONE cells.
        BlockState keystone = ArchitectureArgs.optBlock(a, "keystone");

        // The plan fixes every cell position and its part, plus the bounding box and profile used
        // below. The palette needs those bounds, so it must be computed first.
        Arches.Plan plan = Arches.plan(from, to, kind, rise, thickness, depth,
                                       direction.equals("positive"), keystone != null, carve);
        // The ring palette spans the plan's lowest to highest y, so a gradient runs from the
        // bottom of this arch to its top. It accepts either 'block' or 'palette'.
        Palette<BlockState> ring = PaletteArgs.parse(a, "block",
                plan.bounds().min().y(), plan.bounds().max().y());

        // Everything from here runs inside the world edit labelled "arch".
        return world.edit("arch", ed -> {
            // Every cell counts against the limit, air cells included.
            long n = plan.cells().size();
            // The full count is checked, the box is required, and the count is consumed once
            // before the first set call, not block by block.
            ed.budget().check(n);
            ed.requireBox(plan.bounds());
            ed.budget().consume(n);
            int carved = 0;
            // Each cell's position picks its ring block, so a palette gives the same pattern for
            // the same arguments.
            for (Arches.Cell c : plan.cells()) {
                Vec3i p = c.pos();
                BlockPos pos = ToolArgs.pos(p);
                // The switch expression covers RING, KEYSTONE and OPENING with no default, so a
                // new Part value will not compile until it is handled here.
                BlockState state = switch (c.part()) {
                    case RING -> ring.pick(p.x(), p.y(), p.z());
                    case KEYSTONE -> keystone;
                    case OPENING -> Blocks.AIR.defaultBlockState();
                };
                ed.set(pos, state);
                // Air cells are counted separately so the reply can split ring blocks from carved
                // blocks.
                if (c.part() == Arches.Part.OPENING) {
                    carved++;
                }
            }
            // The ring count is the total minus the carved cells, so it includes any keystone
            // cells. For example, 20 cells with 6 carved reports 14 ring blocks. The rise shown
            // comes from the plan's profile, and the carved count appears only when carve is on.
            return "Built a " + kindName + " arch over a " + width + "-wide opening (rise "
                   + plan.profile().rise() + "): " + (n - carved) + " ring blocks"
                   + PaletteArgs.describe(ring) + (carve ? ", " + carved + " blocks carved" : "")
                   + ", " + ArchitectureArgs.where(plan.bounds()) + ". Limit left: "
                   + ed.budget().remaining() + ".";
        });
    }
}
