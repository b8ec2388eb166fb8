// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** One chunk of the flat world: bedrock, stone, three layers of dirt and grass on top; changes are kept over that. */
public class ChunkAccess {
    /** The y of the grass. */
    public static final int SURFACE = 64;

    private final ChunkPos pos;
    private final int minY;
    private final Map<Long, BlockState> changed = new HashMap<>();
    private int topChanged = Integer.MIN_VALUE;

    public ChunkAccess(ChunkPos pos, int minY) {
        this.pos = pos;
        this.minY = minY;
    }

    public ChunkPos getPos() {
        return pos;
    }

    public BlockState getBlockState(BlockPos p) {
        BlockState s = changed.get(p.asLong());
        if (s != null) return s;
        int y = p.getY();
        return (y == minY ? Blocks.BEDROCK : y < SURFACE - 3 ? Blocks.STONE : y < SURFACE ? Blocks.DIRT
                : y == SURFACE ? Blocks.GRASS_BLOCK : Blocks.AIR).defaultBlockState();
    }

    /** Sets the block and returns the one it replaced. */
    public BlockState setBlockState(BlockPos p, BlockState state) {
        BlockState old = getBlockState(p);
        changed.put(p.asLong(), state);
        topChanged = Math.max(topChanged, p.getY());
        return old;
    }

    /** The highest y that may hold anything but air. */
    public int top() {
        return Math.max(SURFACE, topChanged);
    }
}
