package com.sydetor.core.geometry;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The local canvas {@link Trees} grows one tree on. Coordinates are relative to the base block
 * (0, 0, 0); a cell's geometry point is its integer position, and only rows 0..top are drawn.
 * Wood (logs and roots) replaces leaves and vines; leaves and vines only fill empty cells, so
 * they never replace wood.
 */
final class TreeBuilder {

    /**
     * Face neighbours only, so pruning keeps only pieces linked by a shared face, not by an edge
     * or corner.
     */
    private static final int[][] N6 = {{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}};

    /** A 2x2 trunk reaching one block further toward +x and +z. */
    final boolean thick;
    private final int top;
    private final Map<Vec3i, Trees.Piece> cells = new LinkedHashMap<>();
    /** Trunk position per row from {@link #trunkFrom}: the min-x/min-z cell of the row. */
    private int[] trunkX = new int[0], trunkZ = new int[0];
    private int trunkFrom;

    TreeBuilder(int top, boolean thick) {
        this.top = top;
        this.thick = thick;
    }

    // === Trunk ===

    /**
     * A log column over rows yFrom..yTop, displaced by (shiftX, shiftZ) at the top along
     * t^power, plus a bow (bendX, bendZ) that is largest halfway up. Where a row moves sideways
     * the logs run over from the row below, so the trunk stays face-connected.
     */
    void trunk(int yFrom, int yTop, double shiftX, double shiftZ, double power, double bendX, double bendZ) {
        // A yTop below yFrom gives zero rows and no logs.
        int rows = Math.max(0, yTop - yFrom + 1);
        trunkFrom = yFrom;
        trunkX = new int[rows];
        trunkZ = new int[rows];
        // At least 1 so a one-row trunk divides by 1, not 0; t runs 0..1 from the bottom row to
        // the top.
        int span = Math.max(1, yTop - yFrom);
        for (int i = 0; i < rows; i++) {
            double t = (double) i / span;
            // Example: power 2 at t 0.5 gives lean 0.25 of the shift and bow 1, its peak; at t 1
            // the bow rounds back to 0.
            double lean = Math.pow(t, power), bow = Math.sin(Math.PI * t);
            int x = (int) Math.round(shiftX * lean + bendX * bow);
            int z = (int) Math.round(shiftZ * lean + bendZ * bow);
            int y = yFrom + i;
            // The first row starts at its own position; each later row starts where the row below
            // ended.
            int px = i == 0 ? x : trunkX[i - 1], pz = i == 0 ? z : trunkZ[i - 1];
            trunkX[i] = x;
            trunkZ[i] = z;
            // Walk from the row below's position to this row's, x first, then z.
            while (true) {
                // Logs on this row run one block at a time from the row below's position, each
                // face-adjacent to the last.
                trunkLogs(px, y, pz);
                if (px != x) {
                    px += Integer.signum(x - px);
                } else if (pz != z) {
                    pz += Integer.signum(z - pz);
                } else {
                    break;
                }
            }
        }
    }

    private void trunkLogs(int x, int y, int z) {
        // A thick trunk fills a 2x2 from (x, z) toward +x and +z.
        int w = thick ? 2 : 1;
        for (int dx = 0; dx < w; dx++) {
            for (int dz = 0; dz < w; dz++) {
                wood(x + dx, y, z + dz, Trees.Part.LOG, Trees.Axis.Y);
            }
        }
    }

    /** The trunk cell at row y (its min-x/min-z cell when thick); rows past the trunk take its nearest end. */
    Vec3i trunkAt(int y) {
        // Before trunk() runs, the trunk is taken to stand at x 0, z 0.
        if (trunkX.length == 0) {
            return new Vec3i(0, y, 0);
        }
        // Clamped: rows below the trunk take its first row, rows above take its last.
        int i = Math.max(0, Math.min(trunkX.length - 1, y - trunkFrom));
        return new Vec3i(trunkX[i], y, trunkZ[i]);
    }

    /** The trunk cell at row y on the side facing (dirX, dirZ); only a thick trunk has a choice. */
    Vec3i trunkAt(int y, double dirX, double dirZ) {
        Vec3i t = trunkAt(y);
        // On a thick trunk the +x and +z sides are one block further out; a direction of zero
        // picks the min side.
        return thick ? t.plus(dirX > 0 ? 1 : 0, 0, dirZ > 0 ? 1 : 0) : t;
    }

    /** The trunk log on {@code side} at row y; offset 0 or 1 picks a cell along a thick side. */
    Vec3i trunkSide(int y, Face side, int offset) {
        Vec3i t = trunkAt(y);
        if (!thick) {
            return t;
        }
        return switch (side) {
            case EAST -> t.plus(1, 0, offset);
            case WEST -> t.plus(0, 0, offset);
            case SOUTH -> t.plus(offset, 0, 1);
            // NORTH takes the min-z row; UP and DOWN also land here.
            default -> t.plus(offset, 0, 0);
        };
    }

    double midX(int y) {
        // A thick trunk's centre lies half a block past its min cell on each axis.
        return trunkAt(y).x() + (thick ? 0.5 : 0);
    }

    double midZ(int y) {
        return trunkAt(y).z() + (thick ? 0.5 : 0);
    }

    // === Wood ===

    /** A log branch from start, {@code length} out along the azimuth, rising to tipY; returns the tip. */
    Vec3i limbTo(Vec3i start, double azimuth, double length, int tipY) {
        // Example: start x 0, azimuth 0 and length 3 put the tip at x 3 with z unchanged.
        Vec3i tip = new Vec3i((int) Math.round(start.x() + Math.cos(azimuth) * length), tipY,
                (int) Math.round(start.z() + Math.sin(azimuth) * length));
        limb(start.x(), start.y(), start.z(), tip.x(), tip.y(), tip.z());
        return tip;
    }

    void limb(int x0, int y0, int z0, int x1, int y1, int z1) {
        // The axis is taken from the whole line, so every log of the limb shares it.
        Trees.Axis axis = axis(x1 - x0, y1 - y0, z1 - z0);
        for (Vec3i p : line(x0, y0, z0, x1, y1, z1)) {
            wood(p.x(), p.y(), p.z(), Trees.Part.LOG, axis);
        }
    }

    void log(int x, int y, int z, Trees.Axis axis) {
        wood(x, y, z, Trees.Part.LOG, axis);
    }

    void root(int x, int y, int z, Trees.Axis axis) {
        wood(x, y, z, Trees.Part.ROOT, axis);
    }

    void rootLine(int x0, int y0, int z0, int x1, int y1, int z1) {
        Trees.Axis axis = axis(x1 - x0, y1 - y0, z1 - z0);
        for (Vec3i p : line(x0, y0, z0, x1, y1, z1)) {
            wood(p.x(), p.y(), p.z(), Trees.Part.ROOT, axis);
        }
    }

    /** Wood takes an empty, leaf or vine cell; a cell that already holds wood keeps it. */
    private void wood(int x, int y, int z, Trees.Part part, Trees.Axis axis) {
        Vec3i p = new Vec3i(x, y, z);
        // Wood never overwrites wood, so the first wood in a cell keeps its part and axis.
        if (inside(y) && !isWood(p)) {
            cells.put(p, new Trees.Piece(p, part, axis, null));
        }
    }

    /** The bark axis of a line: the axis it runs furthest along, upright on a tie with it. */
    private static Trees.Axis axis(int dx, int dy, int dz) {
        int ax = Math.abs(dx), ay = Math.abs(dy), az = Math.abs(dz);
        // Example: (3, 3, 1) ties y with x, so the axis is Y.
        return ay >= ax && ay >= az ? Trees.Axis.Y : ax >= az ? Trees.Axis.X : Trees.Axis.Z;
    }

    // === Leaves ===

    /** A leaf ellipsoid whose edge is jittered per cell by {@code roughness} with a seeded hash. */
    void blob(double cx, double cy, double cz, double rx, double ry, double rz, double roughness, long seed) {
        // The scan box grows by sqrt(1 + roughness) because the jittered test accepts d up to 1 +
        // roughness, which lies that much further out.
        double grow = Math.sqrt(1 + roughness);
        for (int y = (int) Math.floor(cy - ry * grow); y <= (int) Math.ceil(cy + ry * grow); y++) {
            for (int x = (int) Math.floor(cx - rx * grow); x <= (int) Math.ceil(cx + rx * grow); x++) {
                for (int z = (int) Math.floor(cz - rz * grow); z <= (int) Math.ceil(cz + rz * grow); z++) {
                    double d = sq((x - cx) / rx) + sq((y - cy) / ry) + sq((z - cz) / rz);
                    // The same seed and cell always give the same threshold, so a crown comes out
                    // the same each time.
                    if (d <= 1 + roughness * (2 * Hashing.unit(seed, x, y, z) - 1)) {
                        leaf(x, y, z);
                    }
                }
            }
        }
    }

    /** A flat leaf disk on row y, its edge jittered like {@link #blob}. */
    void disk(double cx, int y, double cz, double r, double roughness, long seed) {
        double grow = r * Math.sqrt(1 + roughness);
        for (int x = (int) Math.floor(cx - grow); x <= (int) Math.ceil(cx + grow); x++) {
            for (int z = (int) Math.floor(cz - grow); z <= (int) Math.ceil(cz + grow); z++) {
                // Normalised so 1 is the disk's edge, matching blob's test.
                double d = (sq(x - cx) + sq(z - cz)) / sq(r);
                if (d <= 1 + roughness * (2 * Hashing.unit(seed, x, y, z) - 1)) {
                    leaf(x, y, z);
                }
            }
        }
    }

    /** Four leaf rays on row y from (x, z) out to r, the first at angle {@code phase}. */
    void spokes(int x, int y, int z, double r, double phase) {
        for (int k = 0; k < 4; k++) {
            // The four rays are a quarter turn apart.
            double a = phase + k * Math.PI / 2;
            leafLine(x, y, z, (int) Math.round(x + Math.cos(a) * r), y, (int) Math.round(z + Math.sin(a) * r));
        }
    }

    void leafColumn(int x, int z, int yFrom, int yTo) {
        for (int y = yFrom; y <= yTo; y++) {
            leaf(x, y, z);
        }
    }

    void leafLine(int x0, int y0, int z0, int x1, int y1, int z1) {
        for (Vec3i p : line(x0, y0, z0, x1, y1, z1)) {
            leaf(p.x(), p.y(), p.z());
        }
    }

    void leaf(int x, int y, int z) {
        Vec3i p = new Vec3i(x, y, z);
        if (inside(y)) {
            // Leaves fill only empty cells: wood, other leaves and vines stay.
            cells.putIfAbsent(p, new Trees.Piece(p, Trees.Part.LEAVES, null, null));
        }
    }

    /** A vine in an empty cell, its face pointing at the log it clings to. */
    void vine(int x, int y, int z, Face face) {
        Vec3i p = new Vec3i(x, y, z);
        if (inside(y)) {
            // Like leaves, a vine never replaces an existing piece.
            cells.putIfAbsent(p, new Trees.Piece(p, Trees.Part.VINE, null, face));
        }
    }

    /** Rows 0..top: nothing grows below the base or above the top row the tree's envelope ends at. */
    private boolean inside(int y) {
        return y >= 0 && y <= top;
    }

    boolean isWood(int x, int y, int z) {
        return isWood(new Vec3i(x, y, z));
    }

    private boolean isWood(Vec3i p) {
        Trees.Piece piece = cells.get(p);
        return piece != null && (piece.part() == Trees.Part.LOG || piece.part() == Trees.Part.ROOT);
    }

    boolean has(int x, int y, int z) {
        return cells.containsKey(new Vec3i(x, y, z));
    }

    /**
     * Leaf strands hanging from the undersides of the crown at least {@code radius} out from the
     * axis (cx, cz): each underside leaf starts one with {@code chance}, minLen..maxLen long, and
     * a strand ends above the ground row or at the first taken cell.
     */
    void hang(double cx, double cz, double radius, double chance, int minLen, int maxLen, Hashing.Stream rnd) {
        // Starts are gathered first because leaf() adds to cells, which the first loop iterates.
        List<Vec3i> from = new ArrayList<>();
        for (Trees.Piece p : cells.values()) {
            Vec3i v = p.pos();
            // An underside leaf has nothing below it.
            if (p.part() == Trees.Part.LEAVES && !has(v.x(), v.y() - 1, v.z())
                    && Math.hypot(v.x() - cx, v.z() - cz) >= radius) {
                from.add(v);
            }
        }
        for (Vec3i v : from) {
            // Draws follow the insertion order of cells, so the same build and stream give the
            // same strands.
            if (!rnd.chance(chance)) {
                continue;
            }
            int length = rnd.between(minLen, maxLen);
            // Stops above row 0 and at the first taken cell. Example: a leaf at y 6 with length 3
            // fills 5, 4 and 3.
            for (int y = v.y() - 1; y >= Math.max(1, v.y() - length) && !has(v.x(), y, v.z()); y--) {
                leaf(v.x(), y, v.z());
            }
        }
    }

    // === Pruning ===

    /** Drops leaves more than {@code reach} blocks (Chebyshev) from the nearest wood. */
    void pruneFarLeaves(int reach) {
        // Every wood cell is at distance 0.
        Set<Vec3i> near = new HashSet<>();
        List<Vec3i> ring = new ArrayList<>();
        for (Vec3i p : cells.keySet()) {
            if (isWood(p)) {
                near.add(p);
                ring.add(p);
            }
        }
        // Each pass grows the reached set by one block in all 26 directions.
        for (int d = 0; d < reach; d++) {
            List<Vec3i> next = new ArrayList<>();
            for (Vec3i p : ring) {
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dy = -1; dy <= 1; dy++) {
                        for (int dz = -1; dz <= 1; dz++) {
                            Vec3i q = p.plus(dx, dy, dz);
                            // near.add doubles as the visited check, so each cell joins a ring
                            // only once.
                            if (near.add(q)) {
                                next.add(q);
                            }
                        }
                    }
                }
            }
            ring = next;
        }
        // Only leaves are dropped; wood and vines stay whatever their distance.
        cells.values().removeIf(p -> p.part() == Trees.Part.LEAVES && !near.contains(p.pos()));
    }

    /** Drops every piece not face-connected to the trunk base. */
    void pruneFloating() {
        ArrayDeque<Vec3i> queue = new ArrayDeque<>();
        Set<Vec3i> reached = new HashSet<>();
        // Seeds are the base cell and the trunk's bottom row, all four of its cells when thick; a
        // seed with no piece is skipped.
        List<Vec3i> seeds = new ArrayList<>(List.of(new Vec3i(0, 0, 0), trunkAt(trunkFrom)));
        if (thick) {
            Vec3i t = trunkAt(trunkFrom);
            seeds.addAll(List.of(t.plus(1, 0, 0), t.plus(0, 0, 1), t.plus(1, 0, 1)));
        }
        for (Vec3i s : seeds) {
            if (cells.containsKey(s) && reached.add(s)) {
                queue.add(s);
            }
        }
        while (!queue.isEmpty()) {
            Vec3i p = queue.poll();
            for (int[] n : N6) {
                Vec3i q = p.plus(n[0], n[1], n[2]);
                if (cells.containsKey(q) && reached.add(q)) {
                    queue.add(q);
                }
            }
        }
        // A piece survives only if face neighbours link it to a seed; with no seed present, every
        // piece is removed.
        cells.keySet().retainAll(reached);
    }

    /** The pieces moved from local space to the world, {@code base} being local (0, 0, 0). */
    List<Trees.Piece> pieces(Vec3i base) {
        List<Trees.Piece> out = new ArrayList<>(cells.size());
        for (Trees.Piece p : cells.values()) {
            Vec3i v = p.pos();
            // A new piece per cell, position shifted by base; part, axis and face carry over.
            out.add(new Trees.Piece(base.plus(v.x(), v.y(), v.z()), p.part(), p.axis(), p.face()));
        }
        return out;
    }

    // === Helpers ===

    /** A face-connected line: {@link Shapes#line} with a step filled in wherever it moves diagonally. */
    private static List<Vec3i> line(int x0, int y0, int z0, int x1, int y1, int z1) {
        List<Vec3i> out = new ArrayList<>();
        Vec3i prev = null;
        for (Vec3i p : Shapes.line(new Vec3i(x0, y0, z0), new Vec3i(x1, y1, z1))) {
            if (prev != null) {
                // x first, then z, then y: a rising limb runs out before it steps up.
                if (prev.x() != p.x() && (prev.z() != p.z() || prev.y() != p.y())) {
                    prev = new Vec3i(p.x(), prev.y(), prev.z());
                    out.add(prev);
                }
                // This test uses the updated prev, so a move along all three axes gets two fill
                // cells.
                if (prev.z() != p.z() && prev.y() != p.y()) {
                    out.add(new Vec3i(prev.x(), prev.y(), p.z()));
                }
            }
            out.add(p);
            prev = p;
        }
        return out;
    }

    private static double sq(double v) {
        return v * v;
    }
}
