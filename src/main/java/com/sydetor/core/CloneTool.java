/*
 * Copies a box of blocks to a new place, optionally mirrored and turned. execute() checks the
 * arguments and builds a BlockTransform from the source size. It then hands one job to the
 * context. The job reads every source block into an array, charges the count against the limit,
 * maps each distinct state through mirror and rotation, and writes it at the transformed offset
 * from the target. Because all reads finish before any write, a copy that overlaps its source
 * still uses the original blocks.
 */
package com.sydetor.core;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Copies a box of blocks to another place, optionally mirrored or turned.
 */
final class CloneTool extends AbstractTool {

    CloneTool(ToolContext context) {
        super(context, "clone", """
                Copies a box of blocks somewhere else, optionally mirrored and/or turned. \
                Use it for symmetry and repetition: build one tower then clone it onto the \
                other corners, build one wing then mirror it. 'target' is where the minimum \
                corner of the copy goes (after mirroring and turning). mirror 'x' swaps west \
                and east, 'z' swaps north and south, 'xz' both; rotate turns clockwise seen \
                from above (0, 90, 180 or 270). Blocks keep their facing through mirroring \
                and turning (stairs, doors, torches...). Air is not copied by default, so the \
                copy merges with what is there; skip_air=false copies the air too. Contents \
                of chests and signs are not copied. The copied blocks count against the \
                block limit.""", """
                {"type":"object","properties":{\
                "source_min":{"type":"object","properties":{"x":{"type":"integer"},"y":{"type":"integer"},"z":{"type":"integer"}},"required":["x","y","z"]},\
                "source_max":{"type":"object","properties":{"x":{"type":"integer"},"y":{"type":"integer"},"z":{"type":"integer"}},"required":["x","y","z"]},\
                "target":{"type":"object","properties":{"x":{"type":"integer"},"y":{"type":"integer"},"z":{"type":"integer"}},"required":["x","y","z"]},\
                "mirror":{"type":"string","enum":["none","x","z","xz"],"default":"none"},\
                "rotate":{"type":"integer","enum":[0,90,180,270],"default":0},\
                "skip_air":{"type":"boolean","default":true}},\
                "required":["source_min","source_max","target"]}""");
    }

    @Override
    protected String execute(JsonObject args) {
        BlockBox source = BlockBox.of(JsonArgs.coord(args, "source_min"), JsonArgs.coord(args, "source_max"));
        BlockCoord target = JsonArgs.coord(args, "target");
        String mirror = JsonArgs.stringOr(args, "mirror", "none");
        // "xz" sets both flags. Any other text, such as "y", sets neither flag, and unless it is
        // "none" it is rejected below.
        boolean mirrorX = mirror.equals("x") || mirror.equals("xz");
        boolean mirrorZ = mirror.equals("z") || mirror.equals("xz");
        if (!mirror.equals("none") && !mirrorX && !mirrorZ) {
            throw new ToolException("Unknown mirror '" + mirror + "'. Use none, x, z or xz.");
        }
        int rotate = JsonArgs.intOr(args, "rotate", 0);
        // Only multiples of 90 pass this check. floorMod then folds them into 0..3 quarter turns:
        // -90 gives -1 and becomes 3, and 450 gives 5 and becomes 1.
        if (rotate % 90 != 0) {
            throw new ToolException("rotate must be 0, 90, 180 or 270 (clockwise seen from above), got " + rotate + ".");
        }
        boolean skipAir = JsonArgs.boolOr(args, "skip_air", true);
        // The source size is checked before any world access. It uses the same cap as FillTool's
        // replace scan.
        if (source.volume() > FillTool.MAX_VOLUME) {
            throw new ToolException("The source has " + source.volume()
                    + " blocks; copy at most " + FillTool.MAX_VOLUME + " at a time.");
        }
        // These casts to int are safe because the volume cap keeps each size small.
        int srcX = (int) source.sizeX();
        int srcY = (int) source.sizeY();
        int srcZ = (int) source.sizeZ();
        // The destination box starts at the target and spans the transform's sizes, so the target
        // is the copy's minimum corner after mirroring and turning.
        BlockTransform transform = BlockTransform.of(srcX, srcY, srcZ, Math.floorMod(rotate / 90, 4), mirrorX, mirrorZ);
        BlockBox destination = new BlockBox(target, target.offset(
                transform.sizeX() - 1, transform.sizeY() - 1, transform.sizeZ() - 1));

        return this.context.submit("clone", sink -> {
            // The source is loaded and the destination reserved before this job reads or writes
            // any block.
            sink.load(source);
            sink.reserve(destination);

            // Read the whole source first: it may overlap the destination.
            BlockState[] blocks = new BlockState[srcX * srcY * srcZ];
            long copied = 0;
            for (int x = 0; x < srcX; x++) {
                for (int y = 0; y < srcY; y++) {
                    for (int z = 0; z < srcZ; z++) {
                        BlockState state = sink.getBlock(new BlockPos(
                                source.min().x() + x, source.min().y() + y, source.min().z() + z));
                        // The array is laid out with z changing fastest. For srcY=4 and srcZ=5,
                        // offset (1,2,3) goes to index (1*4+2)*5+3 = 33.
                        blocks[(x * srcY + y) * srcZ + z] = state;
                        // Only blocks that will be written are counted. With skip_air on, air is
                        // read but not counted.
                        if (!skipAir || !state.isAir()) {
                            copied++;
                        }
                    }
                }
            }
            // The full count is checked and charged before any write, even when a write leaves a
            // block unchanged.
            sink.limit().expect(copied);
            sink.limit().commit(copied);

            // Three clockwise quarter turns are the same as one counterclockwise turn.
            net.minecraft.world.level.block.Rotation rotation = switch (transform.quarterTurns()) {
                case 1 -> net.minecraft.world.level.block.Rotation.CLOCKWISE_90;
                case 2 -> net.minecraft.world.level.block.Rotation.CLOCKWISE_180;
                case 3 -> net.minecraft.world.level.block.Rotation.COUNTERCLOCKWISE_90;
                default -> net.minecraft.world.level.block.Rotation.NONE;
            };
            // Each distinct state is mirrored and turned only once, and repeated states reuse the
            // result.
            Map<BlockState, BlockState> transformed = new HashMap<>();
            int changed = 0;
            for (int x = 0; x < srcX; x++) {
                for (int y = 0; y < srcY; y++) {
                    for (int z = 0; z < srcZ; z++) {
                        BlockState state = blocks[(x * srcY + y) * srcZ + z];
                        if (skipAir && state.isAir()) {
                            continue;
                        }
                        BlockState mapped = transformed.computeIfAbsent(state, s -> {
                            BlockState mirrored = s;
                            // Mirroring on x (west/east) uses FRONT_BACK and mirroring on z
                            // (north/south) uses LEFT_RIGHT. Mirroring happens before turning, the
                            // same order the positions use.
                            if (mirrorX) {
                                mirrored = mirrored.mirror(net.minecraft.world.level.block.Mirror.FRONT_BACK);
                            }
                            if (mirrorZ) {
                                mirrored = mirrored.mirror(net.minecraft.world.level.block.Mirror.LEFT_RIGHT);
                            }
                            return mirrored.rotate(rotation);
                        });
                        // The transform maps the source offset to an offset inside the
                        // destination, which is then added to the target.
                        BlockCoord at = transform.apply(x, y, z);
                        // Only writes that report true are counted as changed.
                        if (sink.setBlock(new BlockPos(target.x() + at.x(), target.y() + at.y(), target.z() + at.z()), mapped)) {
                            changed++;
                        }
                    }
                }
            }
            // "copied" is the number charged against the limit, while "changed" counts only the
            // writes that actually changed a block.
            return "Cloned " + copied + " blocks to x " + destination.min().x() + ".." + destination.max().x()
                    + ", y " + destination.min().y() + ".." + destination.max().y()
                    + ", z " + destination.min().z() + ".." + destination.max().z()
                    + " (" + changed + " actually changed). Limit left: "
                    + sink.limit().remaining() + ".";
        });
    }
}
