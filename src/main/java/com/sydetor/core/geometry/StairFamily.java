package com.sydetor.core.geometry;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

/**
 * The full block and the slab that belong with a stairs block, looked up by id. The family
 * tables name the candidate ids; the caller's predicate keeps the ones that exist and fit.
 */
public final class StairFamily {

    /**
     * The suffix every id handled here must end in; any other id gives no match.
     */
    private static final String STAIRS = "_stairs";

    private StairFamily() {
    }

    /**
     * The full block of a stairs id's family, e.g. minecraft:oak_stairs to minecraft:oak_planks,
     * minecraft:stone_brick_stairs to minecraft:stone_bricks: the first candidate accepted.
     */
    public static Optional<String> block(String stairsId, Predicate<String> isFullBlock) {
        // Planks for wood, the stem itself (stone, cobblestone), a plural (bricks, tiles), then
        // a _block form (quartz, purpur).
        return first(stairsId, List.of("_planks", "", "s", "_block"), isFullBlock);
    }

    /** The slab of a stairs id's family, e.g. minecraft:oak_stairs to minecraft:oak_slab. */
    public static Optional<String> slab(String stairsId, Predicate<String> isSlab) {
        return first(stairsId, List.of("_slab"), isSlab);
    }

    private static Optional<String> first(String stairsId, List<String> suffixes, Predicate<String> accept) {
        // A null or non-stairs id gives empty without calling the predicate.
        if (stairsId == null || !stairsId.endsWith(STAIRS)) {
            return Optional.empty();
        }
        // Example: minecraft:oak_stairs gives the stem minecraft:oak.
        String stem = stairsId.substring(0, stairsId.length() - STAIRS.length());
        // Suffix order sets the preference; findFirst stops at the first accepted candidate, so
        // later ones are never tested.
        return suffixes.stream().map(s -> stem + s).filter(accept).findFirst();
    }
}
