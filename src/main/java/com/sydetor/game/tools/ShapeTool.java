/*
 * Turns one JSON call into a list of block cells and writes them in a single world edit. run reads
 * the kind, the centre and the hollow flag, asks Shapes for the cells, then derives their bounds,
 * which feed both the palette and the edit. Inside the edit the block budget and the zone are
 * checked before anything is consumed or set. Radius and height are read only for the kinds that
 * use them.
 */
package com.sydetor.game.tools;

import com.sydetor.core.geometry.Box;
import com.sydetor.core.geometry.Palette;
import com.sydetor.core.geometry.Shapes;
import com.sydetor.core.geometry.Vec3i;
import com.sydetor.game.ToolException;
import com.sydetor.game.WorldSession;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Locale;

import net.minecraft.world.level.block.state.BlockState;

/** Builds a sphere, dome, cylinder, cone, pyramid, line or ring in one call. */
final class ShapeTool extends GameTool {

    /**
     * Registers the tool as "shape". The schema takes its radius and height limits from
     * Shapes.MAX_RADIUS and Shapes.MAX_HEIGHT, the same constants radius() and height() enforce,
     * so the advertised range and the checked range match.
     */
    ShapeTool(WorldSession world) {
        super(world, "shape",
              "Builds a geometric shape in one call: sphere or dome (half sphere) around "
              + "'center', cylinder, cone or pyramid standing on 'center' and 'height' blocks "
              + "tall, a flat ring around 'center', or a one-block line from 'center' to 'to'. "
              + "'radius' is the radius (for a pyramid, its half-width at the ground); hollow "
              + "keeps only the shell. Give one 'block' or a 'palette'. Example: "
              + "{\"kind\":\"dome\",\"center\":{\"x\":0,\"y\":64,\"z\":0},\"radius\":6,"
              + "\"hollow\":true,\"block\":\"minecraft:glass\"}. Every block placed counts "
              + "against the block limit.",
              "{\"type\":\"object\",\"properties\":{"
              + "\"kind\":{\"type\":\"string\",\"enum\":[\"sphere\",\"dome\",\"cylinder\","
              + "\"cone\",\"pyramid\",\"line\",\"ring\"],\"description\":\"The shape.\"},"
              + "\"center\":" + ArchitectureArgs.vec(
                      "The centre of a sphere, dome or ring; the middle of the bottom layer of "
                      + "a cylinder, cone or pyramid; the start of a line.") + ","
              + "\"to\":" + ArchitectureArgs.vec("The end of a line (line only).") + ","
              + "\"radius\":{\"type\":\"integer\",\"minimum\":0,\"maximum\":" + Shapes.MAX_RADIUS
              + ",\"description\":\"Radius in blocks; a pyramid's half-width at the ground.\"},"
              + "\"height\":{\"type\":\"integer\",\"minimum\":1,\"maximum\":" + Shapes.MAX_HEIGHT
              + ",\"description\":\"Height of a cylinder, cone or pyramid.\"},"
              + "\"hollow\":{\"type\":\"boolean\",\"default\":false,\"description\":\"Only the "
              + "shell. Default false.\"},"
              + "\"block\":{\"type\":\"string\",\"description\":\"Block to build with, e.g. "
              + "minecraft:stone. Give block or palette.\"},"
              + "\"palette\":{\"type\":\"object\",\"description\":\"Mixed blocks instead of one "
              + "block, as for fill: blocks [{block, weight}], mode random or gradient, scale, "
              + "blend, seed.\",\"properties\":{"
              + "\"blocks\":{\"type\":\"array\",\"minItems\":1,\"maxItems\":32,\"items\":{"
              + "\"type\":\"object\",\"properties\":{\"block\":{\"type\":\"string\"},"
              + "\"weight\":{\"type\":\"number\"}},\"required\":[\"block\"]}},"
              + "\"mode\":{\"type\":\"string\",\"enum\":[\"random\",\"gradient\"]},"
              + "\"scale\":{\"type\":\"integer\"},\"blend\":{\"type\":\"number\"},"
              + "\"seed\":{\"type\":\"integer\"}},\"required\":[\"blocks\"]}},"
              + "\"required\":[\"kind\",\"center\"]}");
    }

    @Override
    protected String run(JsonObject a) {
        // Stripping and lower-casing let an input such as " Dome " select the "dome" case.
        String kind = ToolArgs.string(a, "kind").strip().toLowerCase(Locale.ROOT);
        Vec3i center = ToolArgs.vec(a, "center");
        boolean hollow = ToolArgs.optBool(a, "hollow", false);
        List<Vec3i> cells = switch (kind) {
            case "sphere" -> Shapes.sphere(center, radius(a), hollow);
            case "dome" -> Shapes.dome(center, radius(a), hollow);
            case "cylinder" -> Shapes.cylinder(center, radius(a), height(a), hollow);
            case "cone" -> Shapes.cone(center, radius(a), height(a), hollow);
            case "pyramid" -> Shapes.pyramid(center, radius(a), height(a), hollow);
            // A line needs "to" but no radius or height, so those keys may be absent for this
            // kind.
            case "line" -> Shapes.line(center, ToolArgs.vec(a, "to"));
            // A ring reads only a radius; a height in the arguments is ignored.
            case "ring" -> Shapes.ring(center, radius(a));
            // Thrown before world.edit is entered, so an unknown kind touches no blocks.
            default -> throw new ToolException("Unknown kind '" + kind
                    + "'. Use sphere, dome, cylinder, cone, pyramid, line or ring.");
        };
        // These bounds are used three times: for the palette's y range, for the zone check and for
        // the location in the reply.
        Box bounds = StairsTool.bounds(cells);
        // The shape's lowest and highest y are passed so the palette can use the vertical span of
        // this shape.
        Palette<BlockState> palette = PaletteArgs.parse(a, "block", bounds.min().y(), bounds.max().y());

        return world.edit("shape", ed -> {
            long n = cells.size();
            // Checked and required before any block is set, so a refused shape changes nothing.
            ed.budget().check(n);
            // One box check covers every cell, because all cells lie inside bounds.
            ed.requireBox(bounds);
            // Consumed only after both the budget check and the zone check pass, so a refused call
            // spends none of the limit.
            ed.budget().consume(n);
            for (Vec3i p : cells) {
                // Each cell's block is picked from its own coordinates.
                ed.set(ToolArgs.pos(p), palette.pick(p.x(), p.y(), p.z()));
            }
            // For example, a hollow dome yields "Built a hollow dome: …". The remaining limit is
            // read after the consume above.
            return "Built a " + (hollow ? "hollow " : "") + kind + ": " + n + " blocks"
                   + PaletteArgs.describe(palette) + ", " + ArchitectureArgs.where(bounds)
                   + ". Limit left: " + ed.budget().remaining() + ".";
        });
    }

    private static int radius(JsonObject a) {
        // Accepts 0 to Shapes.MAX_RADIUS, matching the schema's minimum and maximum.
        return ArchitectureArgs.required(a, "radius", 0, Shapes.MAX_RADIUS);
    }

    private static int height(JsonObject a) {
        // The minimum is 1, unlike the radius, matching the schema.
        return ArchitectureArgs.required(a, "height", 1, Shapes.MAX_HEIGHT);
    }
}
