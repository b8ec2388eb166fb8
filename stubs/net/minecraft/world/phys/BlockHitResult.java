// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/** A block met, and the face it was met on. */
public class BlockHitResult extends HitResult {
    private final BlockPos pos;
    private final Direction direction;
    private final boolean miss;

    public BlockHitResult(BlockPos pos, Direction direction, boolean miss) {
        this.pos = pos;
        this.direction = direction;
        this.miss = miss;
    }

    @Override
    public Type getType() {
        return miss ? Type.MISS : Type.BLOCK;
    }

    public BlockPos getBlockPos() {
        return pos;
    }

    public Direction getDirection() {
        return direction;
    }
}
