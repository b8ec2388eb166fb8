package com.sydetor.core.geometry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Roof planning: sloped surfaces are laid out of stairs, ridges and decks out
 * of blocks and slabs. A roof is planned as cells ({@link Cell}) rather than
 * placed, and each cell names the material slot it takes ({@link Part}).
 *
 * <p>The <em>y</em> of the footprint is the wall line. The footprint's
 * horizontal corners give the wall line's length and width; {@code overhang}
 * says how far the eave runs past each wall, one row lower per block out.
 *
 * <p>The shapes: {@link #gable} slopes two sides up to a ridge, {@link #hip}
 * slopes all four sides, {@link #pyramid} is a hip over a square,
 * {@link #shed} leans one pitch, {@link #flat} lays a slab deck with an
 * optional parapet. Every function returns the plan; no world is touched here.
 */
public final class Roofs {

    /** The widest a roof may be asked to cover from one corner to the other. */
    public static final int MAX_SIDE = 256;
    public static final int MAX_OVERHANG = 3;
    /** Eave overhang allowed past the gable ends. */
    public static final int MAX_END_OVERHANG = 2;
    /** Parapet height allowed above a flat roof's course. */
    public static final int MAX_PARAPET = 2;

    /** What a cell is made of. */
    public enum Part { STAIRS, BLOCK, SLAB, FILL }

    /**
     * One planned cell of a roof.
     *
     * @param pos    the cell position
     * @param part   which material slot it takes
     * @param facing the stair's facing ({@code STAIRS} only)
     * @param shape  the stair's shape ({@code STAIRS} only)
     */
    public record Cell(Vec3i pos, Part part, Cardinal facing, StairShape shape) {}

    /**
     * A planned roof.
     *
     * @param cells the cells to place
     * @param top   the roof's top row: the ridge or apex course, a shed's high stair row, a flat
     *              roof's deck
     * @param bounds their bounding box
     */
    public record Plan(List<Cell> cells, int top, Box bounds) {}

    private Roofs() {}

    /**
     * A pitched gable roof over a rectangular footprint, one row of stairs per
     * step inward from each eave and a ridge course where the halves meet. An
     * odd span leaves a full-block course under the ridge line; an even span
     * meets in a stair ridge.
     *
     * @param footprint     the footprint; {@code min().y()} is the wall line
     * @param ridgeAlongX   {@code true} for a ridge running east-west, with the
     *                      slopes facing north and south
     * @param overhang      0..{@link #MAX_OVERHANG} blocks of eave on each side
     * @param endOverhang   0..{@link #MAX_END_OVERHANG} blocks of eave past each gable end
     * @param fillGables    also fill each triangular end face above the wall line
     * @param capRidge      add a slab course along an odd span's ridge
     * @return the plan
     */
    public static Plan gable(Box footprint, boolean ridgeAlongX, int overhang, int endOverhang,
                             boolean fillGables, boolean capRidge) {
        int y = check(footprint, overhang);
        range("end_overhang", endOverhang, MAX_END_OVERHANG);
        Frame f = new Frame(ridgeAlongX);
        int along0 = f.along(footprint.min());
        int along1 = f.along(footprint.max());
        int c0 = f.across(footprint.min()) - overhang;
        int c1 = f.across(footprint.max()) + overhang;
        int eave = y - overhang;
        Cardinal up = ridgeAlongX ? Cardinal.SOUTH : Cardinal.EAST;
        Builder b = new Builder();
        // Each step k moves both eave rows one block inward and one block up; the loop stops once
        // they meet or cross, so a span of 7 gives k = 0..2 and leaves the middle column for the
        // ridge.
        for (int k = 0; c0 + k < c1 - k; k++) {
            for (int a = along0 - endOverhang; a <= along1 + endOverhang; a++) {
                b.stairs(f.at(a, eave + k, c0 + k), up, StairShape.STRAIGHT);
                b.stairs(f.at(a, eave + k, c1 - k), up.opposite(), StairShape.STRAIGHT);
            }
        }
        // Span counts the eave-to-eave width including overhang: a 5-wide wall line with overhang
        // 1 gives c0..c1 over 7 columns.
        int span = c1 - c0 + 1;
        // The ridge sits (span - 1) / 2 rows above the eave: span 7 puts it 3 rows up, span 6 puts
        // it 2 rows up, where the last stair pair meets.
        int top = eave + (span - 1) / 2;
        // Only an odd span leaves an unfilled middle column after the stair loop; an even span
        // closes with two stairs back to back.
        if (span % 2 == 1) {
            for (int a = along0 - endOverhang; a <= along1 + endOverhang; a++) {
                b.add(f.at(a, top, c0 + span / 2), Part.BLOCK);
                if (capRidge) b.add(f.at(a, top + 1, c0 + span / 2), Part.SLAB);
            }
        }
        if (fillGables) {
            // Gable faces are filled only on the wall line's ends, not on the end overhang, so the
            // fill sits flush with the walls.
            for (int end : new int[] { along0, along1 }) {
                // Columns start past the overhang so the fill stays inside the walls and never
                // runs under the eave stairs.
                for (int c = c0 + overhang; c <= c1 - overhang; c++) {
                    // The fill stops one row below the stair over that column; the stair itself is
                    // already planned and would win as the first write anyway.
                    int roof = eave + Math.min(c - c0, c1 - c);
                    for (int yy = y; yy < roof; yy++) b.add(f.at(end, yy, c), Part.FILL);
                }
            }
        }
        return b.plan(top);
    }

    /**
     * A hip roof: a stack of stair rings, one row higher and one ring
     * smaller per step inward, meeting in a block course along the short span.
     * Every side slopes, so there are no gable triangles.
     *
     * @param footprint  the footprint; {@code min().y()} is the wall line
     * @param overhang   0..{@link #MAX_OVERHANG} blocks of eave
     * @param capRidge   when the short span is odd, top the peak with a slab course
     * @return the plan
     */
    public static Plan hip(Box footprint, int overhang, boolean capRidge) {
        int y = check(footprint, overhang);
        Builder b = new Builder();
        int x0 = footprint.min().x() - overhang;
        int z0 = footprint.min().z() - overhang;
        int x1 = footprint.max().x() + overhang;
        int z1 = footprint.max().z() + overhang;
        int top = y - overhang;
        // Rings shrink by one on every side per step until one axis collapses; the last ring is
        // then a single row or a single cell, which ring lays as a block course.
        for (int r = 0; x0 + r <= x1 - r && z0 + r <= z1 - r; r++) {
            // top tracks the last ring laid, so it is the peak row (without the optional slab cap)
            // when the loop ends.
            top = y - overhang + r;
            ring(b, x0 + r, z0 + r, x1 - r, z1 - r, top, capRidge);
        }
        return b.plan(top);
    }

    /**
     * A pyramid roof over a square footprint: a {@link #hip} that tapers to a
     * point rather than a ridge.
     *
     * @param footprint  a square footprint; {@code min().y()} is the wall line
     * @param overhang   0..{@link #MAX_OVERHANG} blocks of eave
     * @param capRidge   when the span is odd, top the peak with a slab
     * @return the plan
     */
    public static Plan pyramid(Box footprint, int overhang, boolean capRidge) {
        // sizeX and sizeZ must match; otherwise the hip would end in a ridge rather than a point.
        if (footprint.sizeX() != footprint.sizeZ()) {
            throw new IllegalArgumentException("A pyramid roof needs a square footprint, got "
                    + footprint.sizeX() + " x " + footprint.sizeZ()
                    + ". Use a hip roof for a rectangle.");
        }
        return hip(footprint, overhang, capRidge);
    }

    /**
     * A shed roof: one slope rising from the low eave to the high side over the
     * whole footprint, with a block wall filled in under the high side.
     *
     * @param footprint  the footprint; {@code min().y()} is the wall line
     * @param highSide   the side the roof rises to
     * @param overhang   0..{@link #MAX_OVERHANG} blocks of eave over the low side
     * @param endOverhang 0..{@link #MAX_END_OVERHANG} blocks of eave past each end
     * @param fillSides  also fill each end wall up to the roof
     * @return the plan
     */
    public static Plan shed(Box footprint, Cardinal highSide, int overhang, int endOverhang, boolean fillSides) {
        int y = check(footprint, overhang);
        range("end_overhang", endOverhang, MAX_END_OVERHANG);
        // The frame's along axis runs parallel to the high side, so across measures the distance
        // toward it.
        Frame f = new Frame(!highSide.alongX());
        // sign is +1 when the high side lies toward increasing across and -1 otherwise; it sets
        // which footprint edge is low.
        int sign = highSide.alongX() ? highSide.dx() : highSide.dz();
        int along0 = f.along(footprint.min());
        int along1 = f.along(footprint.max());
        int low = sign > 0 ? f.across(footprint.min()) : f.across(footprint.max());
        int high = sign > 0 ? f.across(footprint.max()) : f.across(footprint.min());
        // The first stair row sits overhang blocks outward from the low wall, on the side away
        // from the high side.
        int start = low - sign * overhang;
        // rows counts from the outer eave to the high wall inclusive: low 0, high 4, overhang 1
        // gives start -1 and 5 rows.
        int rows = Math.abs(high - start) + 1;
        Builder b = new Builder();
        for (int k = 0; k < rows; k++) {
            for (int a = along0 - endOverhang; a <= along1 + endOverhang; a++) {
                b.stairs(f.at(a, y - overhang + k, start + sign * k), highSide, StairShape.STRAIGHT);
            }
        }
        // The last stair row sits on the high wall column, rows - 1 rows above the eave.
        int top = y - overhang + rows - 1;
        for (int a = along0; a <= along1; a++) {
            // The high wall is filled from the wall line up to just under its stair, over the
            // footprint's own length only.
            for (int yy = y; yy < top; yy++) b.add(f.at(a, yy, high), Part.BLOCK);
        }
        if (fillSides) {
            for (int end : new int[] { along0, along1 }) {
                // Walks from the low wall toward the high one, stopping before the high column,
                // which the block wall above already fills.
                for (int c = low; c != high; c += sign) {
                    // Roof height here counts from start, the outer eave, so the fill height
                    // includes the overhang rise.
                    int roof = y - overhang + Math.abs(c - start);
                    for (int yy = y; yy < roof; yy++) b.add(f.at(end, yy, c), Part.FILL);
                }
            }
        }
        return b.plan(top);
    }

    /**
     * A flat roof: the footprint covered in slabs and an optional parapet
     * course around the edge. With {@code overhang} rings of stairs run out
     * past the wall line, each one a block lower than the one inside it.
     *
     * @param footprint the footprint; {@code min().y()} is the wall line
     * @param overhang  0..{@link #MAX_OVERHANG} blocks of roof past the walls
     * @param parapet   0..{@link #MAX_PARAPET} blocks of parapet above the slabs
     * @return the plan
     */
    public static Plan flat(Box footprint, int overhang, int parapet) {
        int y = check(footprint, overhang);
        range("parapet", parapet, MAX_PARAPET);
        int x0 = footprint.min().x();
        int z0 = footprint.min().z();
        int x1 = footprint.max().x();
        int z1 = footprint.max().z();
        Builder b = new Builder();
        // The overhang: rings growing outward, each one dropping a block.
        for (int d = overhang; d >= 1; d--) {
            ring(b, x0 - d, z0 - d, x1 + d, z1 + d, y - d, false);
        }
        if (parapet > 0) {
            // The parapet goes on the edge cells starting at the wall line, so it claims those
            // cells before the slab loop and keeps them as blocks.
            for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) {
                if (x == x0 || x == x1 || z == z0 || z == z1) {
                    // The count is inclusive, so a parapet of 1 gives two blocks: the course
                    // itself plus one above it.
                    for (int yy = y; yy <= y + parapet; yy++) b.add(new Vec3i(x, yy, z), Part.BLOCK);
                }
            }
        }
        // Slabs fill only the cells the parapet left free, because the builder keeps the first
        // write at each position.
        for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) b.add(new Vec3i(x, y, z), Part.SLAB);
        return b.plan(y);
    }

    /** Lays the ring rectangle {@code [x0..x1] x [z0..z1]} at {@code y}: outer corner stairs and side stairs, or a block run (optionally slab-capped) if degenerate. */
    private static void ring(Builder b, int x0, int z0, int x1, int z1, int y, boolean capRidge) {
        // A ring with one side of zero width has no inside and no corners, so it is laid as a
        // plain row instead.
        if (x0 == x1 || z0 == z1) {
            // Degenerate ring: it is a run of cells, not a perimeter.
            for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) {
                b.add(new Vec3i(x, y, z), Part.BLOCK);
                if (capRidge) b.add(new Vec3i(x, y + 1, z), Part.SLAB);
            }
            return;
        }
        // Corners slope on two sides, so they take outer corner stairs.
        b.stairs(new Vec3i(x0, y, z0), Cardinal.EAST, StairShape.OUTER_RIGHT);
        b.stairs(new Vec3i(x1, y, z0), Cardinal.SOUTH, StairShape.OUTER_RIGHT);
        b.stairs(new Vec3i(x1, y, z1), Cardinal.WEST, StairShape.OUTER_RIGHT);
        b.stairs(new Vec3i(x0, y, z1), Cardinal.NORTH, StairShape.OUTER_RIGHT);
        for (int x = x0 + 1; x < x1; x++) {
            b.stairs(new Vec3i(x, y, z0), Cardinal.SOUTH, StairShape.STRAIGHT);
            b.stairs(new Vec3i(x, y, z1), Cardinal.NORTH, StairShape.STRAIGHT);
        }
        for (int z = z0 + 1; z < z1; z++) {
            b.stairs(new Vec3i(x0, y, z), Cardinal.EAST, StairShape.STRAIGHT);
            b.stairs(new Vec3i(x1, y, z), Cardinal.WEST, StairShape.STRAIGHT);
        }
    }

    /** Shared precondition checks; returns the wall-line {@code y}. */
    private static int check(Box footprint, int overhang) {
        if (footprint.min().y() != footprint.max().y()) {
            throw new IllegalArgumentException("The footprint corners must have the same y (the roof row at the wall line), got y="
                    + footprint.min().y() + " and y=" + footprint.max().y() + ".");
        }
        // The size limit is checked before the overhang, so an oversized footprint is reported
        // first.
        if (footprint.sizeX() > MAX_SIDE || footprint.sizeZ() > MAX_SIDE) {
            throw new IllegalArgumentException("A roof can cover at most " + MAX_SIDE + " blocks per side, got "
                    + footprint.sizeX() + " x " + footprint.sizeZ() + ".");
        }
        range("overhang", overhang, MAX_OVERHANG);
        return footprint.min().y();
    }

    private static void range(String name, int value, int max) {
        if (value < 0 || value > max) {
            throw new IllegalArgumentException(name + " must be 0.." + max + ", got " + value + ".");
        }
    }

    /** Maps (along the ridge, across toward it) to and from world coordinates. */
    private record Frame(boolean alongX) {
        int along(Vec3i p) { return alongX ? p.x() : p.z(); }
        int across(Vec3i p) { return alongX ? p.z() : p.x(); }
        Vec3i at(int along, int y, int across) {
            return alongX ? new Vec3i(along, y, across) : new Vec3i(across, y, along);
        }
    }

    /** Collects cells, refusing duplicate positions (first write wins). */
    private static final class Builder {
        private final List<Cell> cells = new ArrayList<>();
        private final Set<Vec3i> taken = new HashSet<>();

        void stairs(Vec3i pos, Cardinal facing, StairShape shape) {
            if (taken.add(pos)) cells.add(new Cell(pos, Part.STAIRS, facing, shape));
        }

        void add(Vec3i pos, Part part) {
            if (taken.add(pos)) cells.add(new Cell(pos, part, null, null));
        }

        Plan plan(int top) {
            // With no cells, the bounds remain at the extreme int values, an inverted box.
            int minX = Integer.MAX_VALUE;
            int minY = Integer.MAX_VALUE;
            int minZ = Integer.MAX_VALUE;
            int maxX = Integer.MIN_VALUE;
            int maxY = Integer.MIN_VALUE;
            int maxZ = Integer.MIN_VALUE;
            for (Cell c : cells) {
                Vec3i p = c.pos();
                minX = Math.min(minX, p.x());
                minY = Math.min(minY, p.y());
                minZ = Math.min(minZ, p.z());
                maxX = Math.max(maxX, p.x());
                maxY = Math.max(maxY, p.y());
                maxZ = Math.max(maxZ, p.z());
            }
            // The cells are copied, so the plan stays unchanged if the builder is used again.
            return new Plan(List.copyOf(cells), top, new Box(new Vec3i(minX, minY, minZ), new Vec3i(maxX, maxY, maxZ)));
        }
    }
}
