/*
 * Copies a box of block states to another spot, optionally mirrored on x and/or z and turned by
 * quarter turns clockwise. run checks the arguments, builds a BoxTransform from the source sizes,
 * turn count and mirror flags, and derives the destination box from the target and the transformed
 * sizes. Inside the world edit it first reads every source cell into an array. It then charges the
 * block budget for the cells it will write. Only after that does it write each cell, mirrored and
 * rotated, at the offset the transform maps it to.
 */
package com.sydetor.game.tools;

import com.sydetor.core.geometry.Box;
import com.sydetor.core.geometry.BoxTransform;
import com.sydetor.core.geometry.Vec3i;
import com.sydetor.game.ToolException;
import com.sydetor.game.WorldSession;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;

final class CloneTool extends GameTool {

    CloneTool(WorldSession world) {
        super(world, "clone",
                "Copies a box of blocks somewhere else, optionally mirrored and/or "
                        + "turned. Use it for symmetry and repetition: build one tower then "
                        + "clone it onto the other corners, build one wing then mirror it. "
                        + "'target' is where the minimum corner of the copy goes (after "
                        + "mirroring and turning). mirror 'x' swaps west and east, 'z' "
                        + "swaps north and south, 'xz' both; rotate turns clockwise seen "
                        + "from above (0, 90, 180 or 270). Blocks keep their facing through "
                        + "mirroring and turning (stairs, doors, torches...). Air is not "
                        + "copied by default, so the copy merges with what is there; "
                        + "skip_air=false copies the air too. Contents of chests and signs "
                        + "are not copied. The copied blocks count against the block limit.",
                """
                        {"type":"object","properties":{"source_min":{"type":"object",\
                        "properties":{"x":{"type":"integer"},"y":{"type":"integer"},\
                        "z":{"type":"integer"}},"required":["x","y","z"]},\
                        "source_max":{"type":"object","properties":{"x":{"type":"integer"},\
                        "y":{"type":"integer"},"z":{"type":"integer"}},\
                        "required":["x","y","z"]},\
                        "target":{"type":"object","properties":{"x":{"type":"integer"},\
                        "y":{"type":"integer"},"z":{"type":"integer"}},\
                        "required":["x","y","z"]},\
                        "mirror":{"type":"string","enum":["none","x","z","xz"],\
                        "default":"none"},\
                        "rotate":{"type":"integer","enum":[0,90,180,270],"default":0},\
                        "skip_air":{"type":"boolean","default":true}},\
                        "required":["source_min","source_max","target"]}""");
    }

    @Override
    protected String run(JsonObject args) {
        Box src = Box.of(ToolArgs.vec(args, "source_min"), ToolArgs.vec(args, "source_max"));
        Vec3i target = ToolArgs.vec(args, "target");
        String mirror = ToolArgs.optString(args, "mirror", "none");
        // Only the exact lowercase strings none, x, z and xz are accepted. 'xz' sets both flags,
        // and anything else, such as 'X' or 'zx', leaves both false and falls into the error
        // below.
        boolean mirrorX = mirror.equals("x") || mirror.equals("xz");
        boolean mirrorZ = mirror.equals("z") || mirror.equals("xz");
        if (!mirror.equals("none") && !mirrorX && !mirrorZ) {
            throw new ToolException("Unknown mirror '" + mirror + "'. Use none, x, z or xz.");
        }
        int degrees = ToolArgs.optInt(args, "rotate", 0);
        // Any multiple of 90 passes here, including negative ones and values past 270; they are
        // folded into 0 to 3 quarter turns below.
        if (degrees % 90 != 0) {
            throw new ToolException("rotate must be 0, 90, 180 or 270 (clockwise seen "
                    + "from above), got " + degrees + ".");
        }
        boolean skipAir = ToolArgs.optBool(args, "skip_air", true);

        if (src.volume() > 1_000_000L) {
            throw new ToolException("The source has " + src.volume()
                    + " blocks; copy at most 1000000 at a time.");
        }
        int w = (int) src.sizeX();
        int h = (int) src.sizeY();
        int d = (int) src.sizeZ();
        // floorMod folds any multiple of 90 into 0..3 quarter turns: 450 gives 5 and then 1, and
        // -90 gives -1 and then 3, the same as 270.
        BoxTransform t = BoxTransform.of(w, h, d, Math.floorMod(degrees / 90, 4), mirrorX, mirrorZ);
        // The destination box uses the transform's sizes rather than w, h and d, so it covers the
        // cells t.map places; with a width of 3 it runs from target.x to target.x + 2.
        Box dest = new Box(target, target.plus(t.width() - 1, t.height() - 1, t.depth() - 1));

        return world.edit("clone", ed -> {
            ed.requireBoxForReading(src);
            ed.requireBox(dest);

            // read the source before touching anything, so overlapping
            // ranges copy the original blocks
            BlockState[] cells = new BlockState[w * h * d];
            // n counts the cells that will be written: every cell when skip_air is false,
            // otherwise only non-air ones. It is both the amount charged to the budget and the
            // count reported.
            long n = 0;
            for (int i = 0; i < w; i++) {
                for (int j = 0; j < h; j++) {
                    for (int k = 0; k < d; k++) {
                        BlockState s = ed.get(new BlockPos(
                                src.min().x() + i, src.min().y() + j, src.min().z() + k));
                        // Flat index with x outermost and z innermost; for w=2, h=3, d=4 the last
                        // cell (1,2,3) lands at (1*3+2)*4+3 = 23, which is w*h*d - 1.
                        cells[(i * h + j) * d + k] = s;
                        if (!skipAir || !s.isAir()) {
                            n++;
                        }
                    }
                }
            }
            // The budget is checked and consumed before any block is set, so a budget failure
            // leaves the destination untouched.
            ed.budget().check(n);
            ed.budget().consume(n);

            // Three clockwise quarter turns are expressed as COUNTERCLOCKWISE_90, and 0 falls to
            // NONE.
            Rotation rotation = switch (t.quarterTurns()) {
                case 1 -> Rotation.CLOCKWISE_90;
                case 2 -> Rotation.CLOCKWISE_180;
                case 3 -> Rotation.COUNTERCLOCKWISE_90;
                default -> Rotation.NONE;
            };
            // Caches the transformed state per distinct source state, so a box made of a few kinds
            // of blocks transforms each kind once.
            Map<BlockState, BlockState> turned = new HashMap<>();
            int changed = 0;
            for (int i = 0; i < w; i++) {
                for (int j = 0; j < h; j++) {
                    for (int k = 0; k < d; k++) {
                        BlockState s = cells[(i * h + j) * d + k];
                        if (skipAir && s.isAir()) {
                            continue;
                        }
                        BlockState out = turned.computeIfAbsent(s, st -> {
                            BlockState m = st;
                            if (mirrorX) {
                                // Minecraft's FRONT_BACK mirror swaps east and west, matching
                                // mirror x; LEFT_RIGHT swaps north and south, matching mirror z.
                                // Mirroring is applied before rotating.
                                m = m.mirror(Mirror.FRONT_BACK);
                            }
                            if (mirrorZ) {
                                m = m.mirror(Mirror.LEFT_RIGHT);
                            }
                            return m.rotate(rotation);
                        });
                        // t.map gives the destination offset of source cell (i, j, k); adding it
                        // to target gives the absolute position inside dest.
                        Vec3i at = t.map(i, j, k);
                        // changed counts only the sets that report true, so it can be lower than n
                        // when the destination already held those states.
                        if (ed.set(new BlockPos(target.x() + at.x(),
                                target.y() + at.y(), target.z() + at.z()), out)) {
                            changed++;
                        }
                    }
                }
            }
            return "Cloned " + n + " blocks to x " + dest.min().x() + ".." + dest.max().x()
                    + ", y " + dest.min().y() + ".." + dest.max().y()
                    + ", z " + dest.min().z() + ".." + dest.max().z()
                    + " (" + changed + " actually changed). Limit left: "
                    + ed.budget().remaining() + ".";
        });
    }
}
