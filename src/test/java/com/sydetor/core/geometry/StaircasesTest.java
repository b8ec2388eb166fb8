package com.sydetor.core.geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

class StaircasesTest {

    @Test
    void straightStepsRiseOneBlockPerStepUnderClearHeadroom() {
        Vec3i from = new Vec3i(4, 65, 2);
        List<Staircases.Cell> plan = Staircases.straight(from, Cardinal.NORTH, 5, 3, true, 2);
        Map<Vec3i, Staircases.Part> at = plan.stream()
                .collect(Collectors.toMap(Staircases.Cell::pos, Staircases.Cell::part));
        // Collectors.toMap already throws on a repeated position; the size check states the rule.
        assertEquals(plan.size(), at.size(), "one cell a position");
        for (int i = 0; i < 5; i++) {
            for (int o = -1; o <= 1; o++) {
                // Climbing north goes toward -z: step i sits at y 65 + i, z 2 - i, across x 3..5.
                Vec3i step = new Vec3i(4 + o, 65 + i, 2 - i);
                assertEquals(Staircases.Part.STEP, at.get(step));
                // The outer steps carry the railing; the middle one is cleared above.
                assertEquals(o == 0 ? Staircases.Part.AIR : Staircases.Part.RAILING, at.get(step.plus(0, 1, 0)));
                assertEquals(Staircases.Part.AIR, at.get(step.plus(0, 2, 0)));
            }
        }
        assertTrue(plan.stream().filter(c -> c.part() == Staircases.Part.STEP)
                .allMatch(c -> c.facing() == Cardinal.NORTH));
        // A 2-wide flight reaches right (east when climbing north) and keeps its railing beside it.
        Set<Vec3i> narrow = new HashSet<>();
        // With the last argument 0 no air is cleared, so only steps and railings come back.
        Staircases.straight(from, Cardinal.NORTH, 1, 2, true, 0).forEach(c -> narrow.add(c.pos()));
        // Steps at x 4 and 5, railings one up beside them at x 3 and 6.
        assertEquals(Set.of(from, from.plus(1, 0, 0), from.plus(-1, 1, 0), from.plus(2, 1, 0)), narrow);
    }

    @Test
    void spiralSupportNeverLandsOnAPlannedCell() {
        Vec3i center = new Vec3i(0, 65, 0);
        List<Staircases.Cell> plan = Staircases.spiral(center, 24, 1, true, Cardinal.SOUTH, true, 2);
        Set<Vec3i> planned = new HashSet<>();
        plan.forEach(c -> planned.add(c.pos()));
        // The first step sits in the middle of the south side and the walk turns west (clockwise).
        assertEquals(new Staircases.Cell(new Vec3i(0, 65, 1), Staircases.Part.STEP, Cardinal.WEST), plan.get(0));
        // Ground is every y below 60, so support comes down to y 60 and stops.
        List<Vec3i> under = Staircases.support(plan, 64, p -> p.y() < 60);
        assertFalse(under.isEmpty());
        for (Vec3i p : under) {
            assertFalse(planned.contains(p), "support on planned " + p);
        }
        // Under the first turn it reaches the ground; the upper turns stop on the headroom below.
        assertTrue(under.contains(new Vec3i(0, 60, 1)));
        // No support position is listed twice.
        assertEquals(under.size(), new HashSet<>(under).size());
    }
}
