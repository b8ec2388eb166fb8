/*
 * Grows every species from a fixed base with four seeds and checks each tree has one piece per
 * block, wood on the base, all pieces joined through face neighbours, leaves unless the species is
 * DEAD, and the same result for the same options. A second test drives TreeBuilder directly,
 * placing wood and then leaves over it, and checks the wood is still there afterwards.
 */
package com.sydetor.core.geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import org.junit.jupiter.api.Test;

class TreesTest {

    /**
     * Offsets to the six face-sharing neighbours.
     */
    private static final int[][] N6 = {{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}};

    @Test
    void everySpeciesGrowsOneConnectedTreeThatTheSeedFixes() {
        Vec3i base = new Vec3i(10, 64, -7);
        for (Trees.Species s : Trees.Species.values()) {
            for (long seed = 1; seed <= 4; seed++) {
                // The widest crowns leave the odd detached leaf for pruning to take away.
                Integer canopy = seed % 2 == 0 ? Trees.MAX_CANOPY : null;
                // Fields other than species, seed and canopy are null.
                Trees.Options o = new Trees.Options(s, null, seed, null, canopy, null);
                Trees.Tree tree = Trees.grow(base, o);
                Map<Vec3i, Trees.Piece> at = new HashMap<>();
                tree.pieces().forEach(p -> at.put(p.pos(), p));
                // Equal sizes mean no two pieces share a position.
                assertEquals(tree.pieces().size(), at.size(), s + ": one piece a block");
                Trees.Part root = at.get(base).part();
                assertTrue(root == Trees.Part.LOG || root == Trees.Part.ROOT, s + ": wood on the base");
                // Breadth-first flood from the base across face neighbours that hold a piece;
                // add() returning false skips positions already reached.
                Set<Vec3i> reached = new HashSet<>(Set.of(base));
                ArrayDeque<Vec3i> queue = new ArrayDeque<>(reached);
                while (!queue.isEmpty()) {
                    Vec3i p = queue.poll();
                    for (int[] n : N6) {
                        Vec3i q = p.plus(n[0], n[1], n[2]);
                        if (at.containsKey(q) && reached.add(q)) {
                            queue.add(q);
                        }
                    }
                }
                // Every piece reached means the tree is one connected body.
                assertEquals(at.keySet(), reached, s + ": every piece hangs together with the base");
                assertTrue(at.values().stream().anyMatch(p -> p.part() == Trees.Part.LEAVES) == (s != Trees.Species.DEAD),
                        s + ": leaves unless dead");
                // Growing again with equal options must give an equal tree.
                assertEquals(tree, Trees.grow(base, o), s + ": same seed, same tree");
            }
        }
    }

    @Test
    void leavesNeverReplaceWood() {
        TreeBuilder b = new TreeBuilder(9, true);
        b.trunk(0, 9, 3, 1, 1.5, 0, 1);
        // The limb tip returned here is later the end of a leaf line.
        Vec3i tip = b.limbTo(b.trunkAt(5, 1, 0), 0, 3, 7);
        b.blob(b.midX(5), 5, b.midZ(5), 3, 4, 3, 0.3, 42);
        b.disk(b.midX(8), 8, b.midZ(8), 4, 0.2, 7);
        b.spokes(tip.x(), tip.y(), tip.z(), 5, 0);
        Vec3i t = b.trunkAt(3);
        b.leafColumn(t.x(), t.z(), 0, 9);
        b.leafLine(t.x(), 2, t.z(), tip.x(), tip.y(), tip.z());
        // After all leaf calls, which overlap the trunk column and end on the limb tip, each
        // horizontal side of the trunk in rows 0 to 9 must still read as wood.
        for (int y = 0; y <= 9; y++) {
            for (Face side : Face.HORIZONTAL) {
                Vec3i log = b.trunkSide(y, side, 1);
                assertTrue(b.isWood(log.x(), y, log.z()), "trunk log at row " + y);
            }
        }
        assertTrue(b.isWood(tip.x(), tip.y(), tip.z()), "limb tip");
    }
}
