package com.sydetor.core;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The roof generator: given a footprint it computes the {@linkplain StairShape stair} cascade - engine-free
 * math, testable without the game runtime.
 *
 * <p>The footprint lies on the row of the wall tops; each cascade row rises one block as it steps one block
 * in. Every position holds at most one cell: the first one added wins.</p>
 */
public final class RoofBuilder {

    /** The most blocks per side of a roof footprint. */
    public static final int MAX_SPAN = 256;

    /** The most blocks a roof can hang past the walls. */
    public static final int MAX_OVERHANG = 3;

    /** The most blocks an eave extends past each end wall. */
    public static final int MAX_END_OVERHANG = 2;

    /** The most blocks a flat-roof parapet can rise above the deck. */
    public static final int MAX_PARAPET = 2;

    /** What a roof cell is made of. */
    public enum RoofBlockKind { STAIRS, BLOCK, SLAB, FILL }

    /**
     * One cell of a roof.
     *
     * @param pos the position
     * @param kind what to place
     * @param facing the cascade direction for stairs, else null
     * @param shape the stair shape, else null
     */
    public record RoofBlock(BlockCoord pos, RoofBlockKind kind, Direction2 facing, StairShape shape) {}

    /**
     * The roof plan plus its bounding box.
     *
     * @param blocks every cell of the roof, in the order they were added
     * @param topY the roof's top row (the ridge, the top ring, the front of a shed or the deck of a flat roof)
     * @param box the roof's bounding box
     */
    public record RoofResult(List<RoofBlock> blocks, int topY, BlockBox box) {}

    private RoofBuilder() {
    }

    /**
     * A gable roof. {@code alongZ} makes the two slopes climb along z (the ridge then runs along x), else along
     * x. {@code overhang} (0..3) lets the slopes start that far out past the side walls and that far down;
     * {@code endOverhang} (0..2) extends the eaves past both end walls. {@code gableFill} fills the end walls up
     * under the slopes. {@code slabRidge} tops an odd-width roof's ridge with slabs - even widths have no ridge
     * row, their two slopes meet.
     */
    public static RoofResult gable(BlockBox footprint, boolean alongZ, int overhang, int endOverhang,
                                    boolean gableFill, boolean slabRidge) {
        int eaveY = checkFootprint(footprint, overhang);
        checkRange("end_overhang", endOverhang, MAX_END_OVERHANG);
        RoofAxis axis = new RoofAxis(alongZ);
        int minAlong = axis.axisCoord(footprint.getMin());
        int maxAlong = axis.axisCoord(footprint.getMax());
        int minCross = axis.crossCoord(footprint.getMin()) - overhang;
        int maxCross = axis.crossCoord(footprint.getMax()) + overhang;
        int plateY = eaveY - overhang;
        Direction2 outward = alongZ ? Direction2.SOUTH : Direction2.EAST;
        RoofCollector collector = new RoofCollector();
        // The two slopes step inward until they meet or cross, so each depth lays one row on each
        // side. An odd cross span leaves its middle column for the ridge pass below; an even span
        // ends with the two slopes next to each other.
        for (int depth = 0; minCross + depth < maxCross - depth; depth++) {
            for (int along = minAlong - endOverhang; along <= maxAlong + endOverhang; along++) {
                collector.addStairs(axis.toPos(along, plateY + depth, minCross + depth), outward, StairShape.STRAIGHT);
                collector.addStairs(axis.toPos(along, plateY + depth, maxCross - depth), outward.opposite(),
                        StairShape.STRAIGHT);
            }
        }
        int crossSpan = maxCross - minCross + 1;
        // The ridge row sits (crossSpan - 1) / 2 rows above the plate; with a cross span of 7 the
        // ridge is three rows up, in the middle column at offset 3.
        int ridgeY = plateY + (crossSpan - 1) / 2;
        if (crossSpan % 2 == 1) {
            for (int along = minAlong - endOverhang; along <= maxAlong + endOverhang; along++) {
                collector.addBlock(axis.toPos(along, ridgeY, minCross + crossSpan / 2), RoofBlockKind.BLOCK);
                if (slabRidge) {
                    collector.addBlock(axis.toPos(along, ridgeY + 1, minCross + crossSpan / 2), RoofBlockKind.SLAB);
                }
            }
        }
        // The fill is added after the stairs and ridge, so the first-added-wins rule keeps the
        // slope cells and fills only the space under them.
        if (gableFill) {
            for (int along : new int[]{minAlong, maxAlong}) {
                for (int cross = minCross + overhang; cross <= maxCross - overhang; cross++) {
                    // The apex is the slope's height above this column, so filling strictly below
                    // it never reaches a stair cell. The loop starts at eaveY, so overhang rows
                    // below the wall top are never filled.
                    int apex = plateY + Math.min(cross - minCross, maxCross - cross);
                    for (int y = eaveY; y < apex; y++) {
                        collector.addBlock(axis.toPos(along, y, cross), RoofBlockKind.FILL);
                    }
                }
            }
        }
        return collector.build(ridgeY);
    }

    /**
     * A hip roof: the rectangle (grown by {@code overhang} on every side) shrinks one ring per row, each ring a
     * stair curb with outer-corner stairs at its corners. A ring that has shrunk to a single row or column is
     * laid in full blocks, topped with slabs when {@code slabRidge}.
     */
    public static RoofResult hip(BlockBox footprint, int overhang, boolean slabRidge) {
        int eaveY = checkFootprint(footprint, overhang);
        RoofCollector collector = new RoofCollector();
        int minX = footprint.getMin().x() - overhang;
        int minZ = footprint.getMin().z() - overhang;
        int maxX = footprint.getMax().x() + overhang;
        int maxZ = footprint.getMax().z() + overhang;
        int rowY = eaveY - overhang;
        // Each ring shrinks by one on every side while both sides still hold at least one cell.
        // rowY keeps the last ring's row, which becomes the roof's top row.
        for (int ring = 0; minX + ring <= maxX - ring && minZ + ring <= maxZ - ring; ring++) {
            rowY = eaveY - overhang + ring;
            addHipSection(collector, minX + ring, minZ + ring, maxX - ring, maxZ - ring, rowY, slabRidge);
        }
        return collector.build(rowY);
    }

    /**
     * A pyramid roof: the {@link #hip} roof over a square footprint.
     */
    public static RoofResult pyramid(BlockBox footprint, int overhang, boolean slabRidge) {
        if (footprint.sizeX() != footprint.sizeZ()) {
            throw new IllegalArgumentException("A pyramid roof needs a square footprint, got " + footprint.sizeX()
                    + " x " + footprint.sizeZ() + ". Use a hip roof for a rectangle.");
        }
        return hip(footprint, overhang, slabRidge);
    }

    /**
     * A shed roof: a single slope climbing toward {@code direction}, starting {@code overhang} blocks out past
     * the back wall and ending over the front wall, which is built up in full blocks to meet it.
     * {@code endOverhang} (0..2) extends the slope past both side walls; {@code gableFill} fills the side walls
     * up under the slope.
     */
    public static RoofResult shed(BlockBox footprint, Direction2 direction, int overhang, int endOverhang,
                                   boolean gableFill) {
        int eaveY = checkFootprint(footprint, overhang);
        checkRange("end_overhang", endOverhang, MAX_END_OVERHANG);
        RoofAxis axis = new RoofAxis(direction.isAlongZ());
        int toward = direction.isAlongZ() ? direction.stepZ() : direction.stepX();
        int minAlong = axis.axisCoord(footprint.getMin());
        int maxAlong = axis.axisCoord(footprint.getMax());
        int deepCross = toward > 0 ? axis.crossCoord(footprint.getMin()) : axis.crossCoord(footprint.getMax());
        int frontCross = toward > 0 ? axis.crossCoord(footprint.getMax()) : axis.crossCoord(footprint.getMin());
        // The slope starts overhang blocks behind the back wall, on the side facing away from the
        // climb, and that many rows below the eave, so it passes the wall top at eaveY.
        int startCross = deepCross - toward * overhang;
        int depths = Math.abs(frontCross - startCross) + 1;
        RoofCollector collector = new RoofCollector();
        for (int depth = 0; depth < depths; depth++) {
            for (int along = minAlong - endOverhang; along <= maxAlong + endOverhang; along++) {
                collector.addStairs(axis.toPos(along, eaveY - overhang + depth,
                        startCross + toward * depth), direction, StairShape.STRAIGHT);
            }
        }
        // The top stair row sits over frontCross; the front wall is raised in full blocks from
        // eaveY up to just below that row.
        int frontTopY = eaveY - overhang + depths - 1;
        for (int along = minAlong; along <= maxAlong; along++) {
            for (int y = eaveY; y < frontTopY; y++) {
                collector.addBlock(axis.toPos(along, y, frontCross), RoofBlockKind.BLOCK);
            }
        }
        if (gableFill) {
            for (int along : new int[]{minAlong, maxAlong}) {
                // The fill stops before frontCross, because the front wall column is already built
                // up in full blocks.
                for (int cross = deepCross; cross != frontCross; cross += toward) {
                    int fillTop = eaveY - overhang + Math.abs(cross - startCross);
                    for (int y = eaveY; y < fillTop; y++) {
                        collector.addBlock(axis.toPos(along, y, cross), RoofBlockKind.FILL);
                    }
                }
            }
        }
        return collector.build(frontTopY);
    }

    /**
     * A flat roof: a slab deck over the footprint at its row, ringed by {@code overhang} (0..3) stair rings that
     * step down and out past it. {@code parapet} (0..2) raises full blocks that many rows above the deck along
     * its edge, the edge cells of the deck row included; pass 0 to skip.
     */
    public static RoofResult flat(BlockBox footprint, int overhang, int parapet) {
        int eaveY = checkFootprint(footprint, overhang);
        checkRange("parapet", parapet, MAX_PARAPET);
        int minX = footprint.getMin().x();
        int minZ = footprint.getMin().z();
        int maxX = footprint.getMax().x();
        int maxZ = footprint.getMax().z();
        RoofCollector collector = new RoofCollector();
        // Outer rings are added first and sit lower, one row down per step out, to form the
        // stepped overhang around the deck.
        for (int layer = overhang; layer >= 1; layer--) {
            addHipSection(collector, minX - layer, minZ - layer, maxX + layer, maxZ + layer, eaveY - layer, false);
        }
        // The parapet is added before the deck slabs, so under first-added-wins its blocks take
        // the deck row's edge cells.
        if (parapet > 0) {
            for (int x = minX; x <= maxX; x++) {
                for (int z = minZ; z <= maxZ; z++) {
                    if (x == minX || x == maxX || z == minZ || z == maxZ) {
                        for (int y = eaveY; y <= eaveY + parapet; y++) {
                            collector.addBlock(new BlockCoord(x, y, z), RoofBlockKind.BLOCK);
                        }
                    }
                }
            }
        }
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                collector.addBlock(new BlockCoord(x, eaveY, z), RoofBlockKind.SLAB);
            }
        }
        return collector.build(eaveY);
    }

    /**
     * Adds one ring at row {@code y}: a stair curb around the rectangle with outer-corner stairs at its corners,
     * or - once the rectangle is a single row or column - full blocks, topped with slabs when {@code slabRidge}.
     */
    private static void addHipSection(RoofCollector collector, int minX, int minZ, int maxX, int maxZ, int y,
                                      boolean slabRidge) {
        // A ring with both sides longer than one cell gets a stair curb. A single row or column is
        // a ridge line, laid in blocks and optionally topped with slabs.
        if (minX != maxX && minZ != maxZ) {
            collector.addStairs(new BlockCoord(minX, y, minZ), Direction2.EAST, StairShape.OUTER_RIGHT);
            collector.addStairs(new BlockCoord(maxX, y, minZ), Direction2.SOUTH, StairShape.OUTER_RIGHT);
            collector.addStairs(new BlockCoord(maxX, y, maxZ), Direction2.WEST, StairShape.OUTER_RIGHT);
            collector.addStairs(new BlockCoord(minX, y, maxZ), Direction2.NORTH, StairShape.OUTER_RIGHT);
            for (int x = minX + 1; x < maxX; x++) {
                collector.addStairs(new BlockCoord(x, y, minZ), Direction2.SOUTH, StairShape.STRAIGHT);
                collector.addStairs(new BlockCoord(x, y, maxZ), Direction2.NORTH, StairShape.STRAIGHT);
            }
            for (int z = minZ + 1; z < maxZ; z++) {
                collector.addStairs(new BlockCoord(minX, y, z), Direction2.EAST, StairShape.STRAIGHT);
                collector.addStairs(new BlockCoord(maxX, y, z), Direction2.WEST, StairShape.STRAIGHT);
            }
            return;
        }
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                collector.addBlock(new BlockCoord(x, y, z), RoofBlockKind.BLOCK);
                if (slabRidge) {
                    collector.addBlock(new BlockCoord(x, y + 1, z), RoofBlockKind.SLAB);
                }
            }
        }
    }

    private static int checkFootprint(BlockBox footprint, int overhang) {
        if (footprint.getMin().y() != footprint.getMax().y()) {
            throw new IllegalArgumentException(
                    "The footprint corners must have the same y (the roof row at the wall line), got y="
                            + footprint.getMin().y() + " and y=" + footprint.getMax().y() + ".");
        }
        if (footprint.sizeX() > MAX_SPAN || footprint.sizeZ() > MAX_SPAN) {
            throw new IllegalArgumentException("A roof can cover at most " + MAX_SPAN + " blocks per side, got "
                    + footprint.sizeX() + " x " + footprint.sizeZ() + ".");
        }
        checkRange("overhang", overhang, MAX_OVERHANG);
        return footprint.getMin().y();
    }

    private static void checkRange(String name, int value, int max) {
        if (value < 0 || value > max) {
            throw new IllegalArgumentException(name + " must be 0.." + max + ", got " + value + ".");
        }
    }

    /** Maps (along, y, cross) to world positions: the slopes climb along z when {@code slopeAlongZ}, else along x. */
    record RoofAxis(boolean slopeAlongZ) {
        int axisCoord(BlockCoord pos) {
            return slopeAlongZ ? pos.x() : pos.z();
        }

        int crossCoord(BlockCoord pos) {
            return slopeAlongZ ? pos.z() : pos.x();
        }

        BlockCoord toPos(int along, int y, int cross) {
            return slopeAlongZ ? new BlockCoord(along, y, cross) : new BlockCoord(cross, y, along);
        }
    }

    /** Collects roof cells, one cell per position (the first one added wins). */
    static final class RoofCollector {
        private final List<RoofBlock> blocks = new ArrayList<>();
        private final Set<BlockCoord> positions = new HashSet<>();

        void addStairs(BlockCoord pos, Direction2 facing, StairShape shape) {
            if (positions.add(pos)) {
                blocks.add(new RoofBlock(pos, RoofBlockKind.STAIRS, facing, shape));
            }
        }

        void addBlock(BlockCoord pos, RoofBlockKind kind) {
            if (positions.add(pos)) {
                blocks.add(new RoofBlock(pos, kind, null, null));
            }
        }

        RoofResult build(int topY) {
            int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
            int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
            for (RoofBlock b : blocks) {
                BlockCoord p = b.pos();
                minX = Math.min(minX, p.x());
                minY = Math.min(minY, p.y());
                minZ = Math.min(minZ, p.z());
                maxX = Math.max(maxX, p.x());
                maxY = Math.max(maxY, p.y());
                maxZ = Math.max(maxZ, p.z());
            }
            // With no blocks added the bounds stay at the MAX and MIN sentinels; every shown roof
            // adds at least one cell.
            return new RoofResult(List.copyOf(blocks), topY, new BlockBox(new BlockCoord(minX, minY, minZ),
                    new BlockCoord(maxX, maxY, maxZ)));
        }
    }
}
