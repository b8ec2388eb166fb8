package com.sydetor.core.geometry;

/**
 * The chunk-distance rule: a chunk is within reach when its Chebyshev distance
 * from the player's chunk is at most {@link #MAX_CHUNKS}.
 */
public final class Reach {

    public static final int MAX_CHUNKS = 20;

    /** The most chunks one run may read or write that are not already loaded. */
    public static final int MAX_NEW_CHUNKS_PER_RUN = 900;

    private Reach() {
    }

    /** Chebyshev distance between two chunks. */
    public static int distance(int chunkAX, int chunkAZ, int chunkBX, int chunkBZ) {
        // Diagonal chunks count like straight ones: (0,0) to (3,2) is 3.
        return Math.max(Math.abs(chunkAX - chunkBX), Math.abs(chunkAZ - chunkBZ));
    }

    public static boolean within(int playerChunkX, int playerChunkZ, int chunkX, int chunkZ) {
        // The reach is a square 41 chunks on a side, centred on the player's chunk.
        return distance(playerChunkX, playerChunkZ, chunkX, chunkZ) <= MAX_CHUNKS;
    }

    /** The reach in blocks: {@link #MAX_CHUNKS} chunks of 16 blocks. */
    public static int blocks() {
        // 20 chunks times 16 gives 320 blocks.
        return MAX_CHUNKS * 16;
    }
}
