/*
 * Checks how block ids rank against a typed query: the exact match first, a cap on results, and an
 * empty list when nothing matches.
 */
package com.sydetor.core.geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import org.junit.jupiter.api.Test;

class BlockSearchTest {

    private static final List<String> IDS = List.of("minecraft:dark_oak_stairs", "minecraft:oak_log",
            "minecraft:oak_stairs", "minecraft:stone_stairs", "minecraft:oak_slab");

    @Test
    void rankPutsAnExactIdFirst() {
        // The spaced, capitalised query still ranks oak_stairs first, and the limit of 2 cuts the
        // list.
        assertEquals(List.of("minecraft:oak_stairs", "minecraft:dark_oak_stairs"),
                BlockSearch.rank(IDS, "Oak Stairs", 2));
        assertEquals("minecraft:oak_stairs", BlockSearch.rank(IDS, "minecraft:oak_stairs", 40).get(0));
        assertEquals(List.of("minecraft:oak_log", "minecraft:oak_slab"), BlockSearch.rank(IDS, "oak_", 40).subList(0, 2));
        assertEquals(List.of(), BlockSearch.rank(IDS, "copper", 40));
    }
}
