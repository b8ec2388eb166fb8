package com.sydetor.core.geometry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Plans staircases as cells: the steps (each facing up the way you walk), railings, a centre
 * pillar and the air cleared above the steps. A position is planned once; the first part given
 * to it wins, so headroom never clears a step, railing or pillar.
 */
public final class Staircases {

    /** What a planned cell holds. */
    public enum Part { STEP, RAILING, PILLAR, AIR }

    /** One planned cell; {@code facing} is the walking-up direction of a {@link Part#STEP}, else null. */
    public record Cell(Vec3i pos, Part part, Cardinal facing) {
    }

    private Staircases() {
    }

    /**
     * A straight flight: step i sits i blocks along {@code direction} and i blocks up from
     * {@code from}, {@code width} steps wide and centred on from (an even width reaches one block
     * further to the right, facing up). A railing stands one block above the two outer steps of a
     * flight 3 or more wide, and beside the steps on both sides of a narrower one, one block up;
     * {@code headroom} blocks of air are cleared above every step.
     */
    public static List<Cell> straight(Vec3i from, Cardinal direction, int steps, int width, boolean railing,
                                      int headroom) {
        Cardinal right = direction.clockwise();
        // Example: width 4 gives offsets -1..2, one more on the right; width 3 gives -1..1.
        int left = -(width - 1) / 2;
        int rightmost = width / 2;
        Map<Vec3i, Cell> plan = new LinkedHashMap<>();
        for (int i = 0; i < steps; i++) {
            // Row i lies i forward and i up, so each step is one block higher than the last.
            Vec3i row = direction.step(from, i).plus(0, i, 0);
            for (int o = left; o <= rightmost; o++) {
                // Steps are placed first, so no railing or air can replace them.
                add(plan, right.step(row, o), Part.STEP, direction);
            }
        }
        if (railing) {
            // A narrow flight keeps its whole width to walk on, so the railing goes beside it.
            int a = width >= 3 ? left : left - 1;
            int b = width >= 3 ? rightmost : rightmost + 1;
            for (int i = 0; i < steps; i++) {
                // One block above row i's step height.
                Vec3i row = direction.step(from, i).plus(0, i + 1, 0);
                add(plan, right.step(row, a), Part.RAILING, null);
                add(plan, right.step(row, b), Part.RAILING, null);
            }
        }
        // Headroom comes last, so putIfAbsent leaves steps and railings in place; on a wide flight
        // the railing keeps the first headroom cell over each outer step.
        clearAbove(plan, headroom);
        return new ArrayList<>(plan.values());
    }

    /**
     * A spiral: {@code height} steps on the square ring {@code radius} blocks (Chebyshev) around
     * the centre column, 8 x radius steps per turn, the first in the middle of the {@code start}
     * side at center's y and each one block higher, clockwise seen from above (north up) when
     * {@code clockwise}. An optional pillar fills the centre column over the steps' rows, and
     * {@code headroom} blocks of air are cleared above every step.
     */
    public static List<Cell> spiral(Vec3i center, int height, int radius, boolean clockwise, Cardinal start,
                                    boolean pillar, int headroom) {
        Map<Vec3i, Cell> plan = new LinkedHashMap<>();
        // The first step sits in the middle of the start side of the ring.
        Vec3i p = start.step(center, radius);
        Cardinal walk = clockwise ? start.clockwise() : start.counterClockwise();
        for (int i = 0; i < height; i++) {
            add(plan, p.plus(0, i, 0), Part.STEP, walk);
            // Only the horizontal position advances here; the height comes from plus(0, i, 0) when
            // the step is added.
            p = walk.step(p, 1);
            // At a corner of the ring the walk turns the same way as the spiral.
            if (Math.abs(p.x() - center.x()) == radius && Math.abs(p.z() - center.z()) == radius) {
                walk = clockwise ? walk.clockwise() : walk.counterClockwise();
            }
        }
        if (pillar) {
            for (int i = 0; i < height; i++) {
                // Pillar cells follow the steps but come before headroom, so headroom never clears
                // the pillar.
                add(plan, center.plus(0, i, 0), Part.PILLAR, null);
            }
        }
        clearAbove(plan, headroom);
        return new ArrayList<>(plan.values());
    }

    /**
     * The support under every step: the positions below it, at most {@code maxDepth} down,
     * ending above the first point that is {@code solid} or already planned (a lower turn's step,
     * headroom or pillar), so support never lands on a planned cell.
     */
    public static List<Vec3i> support(List<Cell> plan, int maxDepth, Predicate<Vec3i> solid) {
        // Every planned part counts as a stop here: steps, railings, pillar and air.
        Set<Vec3i> planned = new HashSet<>();
        for (Cell c : plan) {
            planned.add(c.pos());
        }
        Set<Vec3i> out = new HashSet<>();
        // out removes duplicates; list keeps the order positions are first found in, so the result
        // follows plan order.
        List<Vec3i> list = new ArrayList<>();
        for (Cell c : plan) {
            if (c.part() != Part.STEP) {
                continue;
            }
            // A maxDepth of zero or less gives a step no support.
            for (int d = 1; d <= maxDepth; d++) {
                Vec3i q = c.pos().plus(0, -d, 0);
                if (planned.contains(q) || solid.test(q)) {
                    break;
                }
                if (out.add(q)) {
                    list.add(q);
                }
            }
        }
        return list;
    }

    private static void clearAbove(Map<Vec3i, Cell> plan, int headroom) {
        // Walks a copy because add writes into the map being walked.
        for (Cell c : List.copyOf(plan.values())) {
            if (c.part() == Part.STEP) {
                for (int h = 1; h <= headroom; h++) {
                    add(plan, c.pos().plus(0, h, 0), Part.AIR, null);
                }
            }
        }
    }

    private static void add(Map<Vec3i, Cell> plan, Vec3i pos, Part part, Cardinal facing) {
        // putIfAbsent is the first-wins rule: a position keeps the first part given to it.
        plan.putIfAbsent(pos, new Cell(pos, part, facing));
    }
}
