/*
 * Checks that Box.count agrees with forEach in every mode over several sizes, and fixes the counts
 * for a 5x5x5 cube.
 */
package com.sydetor.core.geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.atomic.AtomicLong;
import org.junit.jupiter.api.Test;

class BoxTest {

    @Test
    void countEqualsTheCellsForEachVisits() {
        int[][] sizes = {{1, 1, 1}, {2, 2, 2}, {1, 5, 1}, {2, 3, 1}, {5, 4, 6}, {1, 7, 9}};
        for (int[] s : sizes) {
            // The first corner is the high one; {2, 3, 1} spans x 0 to 1, y 10 to 12 and z -3.
            Box box = Box.of(new Vec3i(s[0] - 1, s[1] + 9, s[2] - 4), new Vec3i(0, 10, -3));
            for (Box.Mode mode : Box.Mode.values()) {
                AtomicLong visited = new AtomicLong();
                box.forEach(mode, v -> visited.incrementAndGet());
                assertEquals(visited.get(), box.count(mode), mode + " " + box);
            }
        }
        Box cube = Box.of(new Vec3i(0, 0, 0), new Vec3i(4, 4, 4));
        // 125 cells; hollow drops the 3x3x3 inside, 125 - 27 = 98; outline keeps 8 corners plus 3
        // cells on each of 12 edges, 44.
        assertEquals(125, cube.count(Box.Mode.SOLID));
        assertEquals(98, cube.count(Box.Mode.HOLLOW));
        assertEquals(44, cube.count(Box.Mode.OUTLINE));
    }
}
