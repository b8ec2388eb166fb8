package com.sydetor.core.geometry;

import java.util.ArrayList;
import java.util.List;

/**
 * Parametric arches: a ring of bricks around an opening, with an optional keystone at the centre.
 * Profiles are in coordinates LOCAL to the opening (u across the opening from its first block,
 * v up from the springline); placement along x or z is done by {@link #plan}.
 */
public final class Arches {
    public static final int MAX_WIDTH = 64;
    public static final int MAX_RISE = 64;
    public static final int MAX_THICKNESS = 4;
    /** Maximum through-depth of an arch. */
    public static final int MAX_DEPTH = 16;

    public enum Kind { ROUND, POINTED, SEGMENTAL, FLAT }

    /** What role a brick has, so the caller decides the material. */
    public enum Part { RING, KEYSTONE, OPENING }

    /** One brick of a local profile. */
    public record Spot(int u, int v, Part part) {
    }

    /**
     * A local section: its bricks, the opening width and the height of the opening (one above its
     * highest open row).
     */
    public record Profile(int width, int rise, List<Spot> spots) {
    }

    /** One brick of a planned arch, in world coordinates. */
    public record Cell(Vec3i pos, Part part) {
    }

    /** The bricks of an arch, its local profile and its bounding box. */
    public record Plan(List<Cell> cells, Profile profile, Box bounds) {
    }

    private Arches() {
    }

    /**
     * A default rise: half the width for a round arch, the equilateral height for a pointed one,
     * a quarter of the width for a segmental one, 1 for a flat one.
     */
    public static int defaultRise(Kind kind, int width) {
        return switch (kind) {
            case ROUND -> Math.max(1, width / 2);
            // The height of an equilateral triangle on the width, which keeps the pointed arch at
            // or above the half-width minimum enforced by Curve.
            case POINTED -> Math.max(1, (int) Math.round(width * Math.sqrt(3) / 2.0));
            case SEGMENTAL -> Math.max(1, width / 4);
            case FLAT -> 1;
        };
    }

    /**
     * The local section of an arch: the opening is the springline row plus everything inside the
     * curve; the ring is everything inside the curve grown by the thickness, plus every brick
     * beside or above an open cell. With {@code keystone}, ring bricks in the centre column(s)
     * become keystones.
     */
    public static Profile profile(int width, Kind kind, int rise, int thickness, boolean keystone) {
        range("width", width, 1, MAX_WIDTH);
        range("rise", rise, 1, MAX_RISE);
        range("thickness", thickness, 1, MAX_THICKNESS);
        Curve c = Curve.of(kind, width, rise);
        // Rows run from the springline up through the ring's thickness above the rise, and on while
        // the grown curve still covers the centre line (the ring of a narrow, tall arch rises higher).
        int rows = rise + thickness;
        while (c.inside(0, rows + 0.5, thickness)) rows++;
        boolean[][] open = new boolean[width][rows];
        for (int u = 0; u < width; u++) {
            for (int v = 0; v < rows; v++) {
                // Cells are tested at their centre: u is measured from the opening's middle and v
                // sits half a block up; row 0 is always open.
                open[u][v] = v == 0 || c.inside(u - (width - 1) / 2.0, v + 0.5, 0);
            }
        }
        List<Spot> spots = new ArrayList<>();
        int top = 0;
        for (int v = 0; v < rows; v++) {
            // Columns extend by the thickness on both sides so the ring can flank the opening; u
            // may therefore be negative or reach past the width.
            for (int u = -thickness; u < width + thickness; u++) {
                double x = u - (width - 1) / 2.0;
                if (isOpen(open, u, v)) {
                    spots.add(new Spot(u, v, Part.OPENING));
                    top = Math.max(top, v + 1);
                } else if (c.inside(x, v + 0.5, thickness) || isOpen(open, u - 1, v) || isOpen(open, u + 1, v)
                        || isOpen(open, u, v - 1)) {
                    // Within one block of the centre line: one keystone column for odd widths, two
                    // for even widths.
                    spots.add(new Spot(u, v, keystone && Math.abs(x) < 1.0 ? Part.KEYSTONE : Part.RING));
                }
            }
        }
        // rise in the profile is the measured opening height, which can differ from the requested
        // rise.
        return new Profile(width, top, List.copyOf(spots));
    }

    private static boolean isOpen(boolean[][] open, int u, int v) {
        // No upper bound on v is checked, because callers only pass v inside the rows range.
        return u >= 0 && u < open.length && v >= 0 && open[u][v];
    }

    /**
     * The bricks of an arch from {@code from} to {@code to} (same y: the springline).
     * {@code depth} lengthens the arch through the wall, toward positive or negative coordinates;
     * with {@code carve}, the opening cells are included too.
     */
    public static Plan plan(Vec3i from, Vec3i to, Kind kind, int rise, int thickness, int depth,
                            boolean towardPositive, boolean keystone, boolean carve) {
        if (from.y() != to.y()) {
            throw new IllegalArgumentException("from and to must have the same y (the springline), got y="
                    + from.y() + " and y=" + to.y() + ".");
        }
        if (from.x() != to.x() && from.z() != to.z()) {
            throw new IllegalArgumentException("The opening must run along x or along z: from and to must share their x or their z, got "
                    + from.x() + " " + from.z() + " and " + to.x() + " " + to.z() + ".");
        }
        range("depth", depth, 1, MAX_DEPTH);
        // When from equals to, the opening is taken along x with width 1.
        boolean alongX = from.x() != to.x() || from.z() == to.z();
        int start = alongX ? Math.min(from.x(), to.x()) : Math.min(from.z(), to.z());
        int width = alongX ? Math.abs(to.x() - from.x()) + 1 : Math.abs(to.z() - from.z()) + 1;
        if (width > MAX_WIDTH) {
            throw new IllegalArgumentException("The opening between from and to is " + width
                    + " blocks wide; an arch spans at most " + MAX_WIDTH + ".");
        }
        Profile profile = profile(width, kind, rise, thickness, keystone);
        int step = towardPositive ? 1 : -1;
        List<Cell> cells = new ArrayList<>();
        for (Spot s : profile.spots()) {
            if (!carve && s.part() == Part.OPENING) {
                continue;
            }
            // Each profile brick is repeated depth times through the wall, so the cell count is
            // the number of kept spots times depth.
            for (int d = 0; d < depth; d++) {
                cells.add(new Cell(alongX
                        ? new Vec3i(start + s.u(), from.y() + s.v(), from.z() + step * d)
                        : new Vec3i(from.x() + step * d, from.y() + s.v(), start + s.u()), s.part()));
            }
        }
        return new Plan(List.copyOf(cells), profile, bounds(cells));
    }

    private static Box bounds(List<Cell> cells) {
        // The ring always has bricks, since the cells above the open cells are ring, so cells is
        // never empty here.
        Vec3i min = cells.get(0).pos();
        Vec3i max = min;
        for (Cell c : cells) {
            Vec3i p = c.pos();
            min = new Vec3i(Math.min(min.x(), p.x()), Math.min(min.y(), p.y()), Math.min(min.z(), p.z()));
            max = new Vec3i(Math.max(max.x(), p.x()), Math.max(max.y(), p.y()), Math.max(max.z(), p.z()));
        }
        return new Box(min, max);
    }

    private static void range(String name, int value, int min, int max) {
        if (value < min || value > max) {
            throw new IllegalArgumentException(name + " must be " + min + ".." + max + ", got " + value + ".");
        }
    }

    private static double sq(double d) {
        return d * d;
    }

    /** Per-kind curve: the opening is {@code inside} it, the ring is inside it once grown. */
    private record Curve(Kind kind, double half, double height, double offset, double radius) {
        static Curve of(Kind kind, int width, int rise) {
            double half = width / 2.0;
            return switch (kind) {
                case ROUND -> {
                    // Ellipse height: odd widths add half a block to the rise, even widths scale
                    // it so the curve passes through the centre of the top row.
                    double b = width % 2 == 1
                            ? rise + 0.5
                            : rise / Math.sqrt(1.0 - 1.0 / ((double) width * width));
                    yield new Curve(kind, half, b, 0, 0);
                }
                case POINTED -> {
                    // Below half the width the two circles would not meet above the springline; a
                    // width 8 arch needs rise at least 4.
                    if (2 * rise < width) {
                        throw new IllegalArgumentException("A pointed arch rises at least half its width (at least "
                                + ((width + 1) / 2) + " for a " + width + "-wide opening), got rise "
                                + rise + ". Use segmental for a lower arch.");
                    }
                    // Two circles centred at (±d, 0) on the springline, meeting at the apex.
                    double d = (rise * (double) rise - half * half) / (2 * half);
                    yield new Curve(kind, half, rise, d, d + half);
                }
                case SEGMENTAL -> {
                    if (width < 2) {
                        throw new IllegalArgumentException("A segmental arch needs an opening at least 2 blocks wide. Use round or flat.");
                    }
                    if (2 * rise > width) {
                        throw new IllegalArgumentException("A segmental arch is a shallow arc: it rises at most half its width (at most "
                                + (width / 2) + " for a " + width + "-wide opening), got rise "
                                + rise + ". Use round or pointed for a taller arch.");
                    }
                    // A circle below the springline through both ends and the apex: width 8, rise
                    // 2 gives d = (16-4)/4 = 3 and radius 5.
                    double d = (half * half - rise * (double) rise) / (2 * rise);
                    yield new Curve(kind, half, rise, d, rise + d);
                }
                case FLAT -> new Curve(kind, half, rise, 0, 0);
            };
        }

        /** Inside the opening with {@code grow} 0; inside the ring's outer edge grown by {@code grow}. */
        boolean inside(double x, double y, double grow) {
            return switch (kind) {
                case ROUND -> sq(x / (half + grow)) + sq(y / (height + grow)) < 1.0;
                case POINTED -> sq(Math.abs(x) + offset) + sq(y) < sq(radius + grow);
                case SEGMENTAL -> sq(x) + sq(y + offset) < sq(radius + grow);
                case FLAT -> Math.abs(x) < half + grow && y < height + grow;
            };
        }
    }
}
