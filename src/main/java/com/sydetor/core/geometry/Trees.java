package com.sydetor.core.geometry;

import java.util.List;
import java.util.Locale;

/**
 * Grows full trees: trunk logs, leaf crowns, roots and hanging vines, returned as a list of
 * {@link Piece}s so the caller can paint each material itself.
 *
 * <p>A tree is picked from {@link Species} and built on the {@code base} block. Height, lean and
 * canopy have species-specific defaults; the {@code height}, {@code lean} and {@code canopy}
 * options pin them instead. Without a height the species default is jittered per tree, and
 * without a lean one is drawn within the species' range. The variant is a pure function of the
 * seed and the base X/Z, so the same tree regrows identically every time.
 */
public final class Trees {

    /** Trunk height (in blocks) accepted by {@code height}. */
    public static final int MIN_HEIGHT = 3;
    public static final int MAX_HEIGHT = 48;

    /** Crown radius (in blocks) accepted by {@code canopy}. */
    public static final int MIN_CANOPY = 1;
    public static final int MAX_CANOPY = 12;

    /** Largest crown radius of a palm. */
    public static final int MAX_FROND = 5;

    /** How far a leaf may sit from wood before it is pruned. */
    public static final int LEAF_REACH = 5;

    /** Longest strand of a willow's hanging drape. */
    public static final int MAX_STRAND = 6;

    /** Height from which a jungle tree grows a thick trunk. */
    public static final int THICK_JUNGLE = 20;

    /** Height from which any tree grows surface roots by default. */
    public static final int ROOTS_FROM = 16;

    /** Golden angle: placing crown clumps at this azimuth spreads them almost evenly. */
    private static final double GOLDEN_ANGLE = Math.PI * (3 - Math.sqrt(5));

    /** A tree species with its default height, lean range and canopy scaling. */
    public enum Species {
        OAK(8, 0.0, 0.12, 1.5, 0.28, 2, 7),
        BIRCH(9, 0.0, 0.06, 1.2, 0.08, 2, 3),
        SPRUCE(14, 0.0, 0.04, 0.5, 0.24, 2, 6),
        DARK_OAK(10, 0.0, 0.12, 1.0, 0.40, 3, 7),
        ACACIA(8, 0.30, 0.60, 0.5, 0.25, 2, 4),
        CHERRY(9, 0.20, 0.45, 0.5, 0.50, 3, 7),
        JUNGLE(22, 0.0, 0.04, 1.5, 0.17, 3, 7),
        MANGROVE(11, 0.05, 0.25, 1.0, 0.30, 3, 6),
        PALM(10, 0.35, 0.70, 1.5, 0.35, 3, 5),
        DEAD(7, 0.05, 0.35, 0.5, 0.30, 2, 5),
        WILLOW(12, 0.05, 0.25, 1.0, 0.40, 3, 7);

        private final int defaultHeight;
        /** Range of the trunk lean fraction drawn per tree. */
        private final double minLean, maxLean;
        /** Default crown radius: a base value plus its growth per block of height. */
        private final double canopyBase, canopyPerBlock;
        private final int canopyMin, canopyMax;

        Species(final int defaultHeight, final double minLean, final double maxLean,
                final double canopyBase, final double canopyPerBlock, final int canopyMin, final int canopyMax) {
            this.defaultHeight = defaultHeight;
            this.minLean = minLean;
            this.maxLean = maxLean;
            this.canopyBase = canopyBase;
            this.canopyPerBlock = canopyPerBlock;
            this.canopyMin = canopyMin;
            this.canopyMax = canopyMax;
        }

        public int defaultHeight() {
            return defaultHeight;
        }

        /** The species' default crown radius for a tree of this trunk height. */
        public int defaultCanopy(final int height) {
            // Rounds half up before clamping. For example, an oak of height 8 gives 1.5 + 0.28 * 8
            // = 3.74, which becomes 4, inside 2..7.
            return clamp((int) Math.round(canopyBase + canopyPerBlock * height), canopyMin, canopyMax);
        }

        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }

        /** Parses a species id (case-insensitive); throws with the valid names otherwise. */
        public static Species parse(final String s) {
            // A null id is looked up as an empty key, so it throws the same unknown-species error
            // with 'null' in the message.
            final String key = s == null ? "" : s.strip().toUpperCase(Locale.ROOT);
            for (final Species sp : values()) {
                if (sp.name().equals(key)) {
                    return sp;
                }
            }
            throw new IllegalArgumentException("Unknown species '" + s + "'. Use " + names() + ".");
        }
    }

    /** What a {@link Piece} is, so the caller can paint each material (and its axis) itself. */
    public enum Part {LOG, LEAVES, ROOT, VINE}

    /** The bark axis of a {@link Part#LOG} or {@link Part#ROOT} piece. */
    public enum Axis {X, Y, Z}

    /**
     * One block of the tree, as data: position, kind, axis, then a side.
     * {@link #face()} is the block side a {@link Part#VINE} clings to, pointing at the log it
     * hangs from.
     */
    public record Piece(Vec3i pos, Part part, Axis axis, Face face) {
    }

    /**
     * The shape request. {@code species} is required; everything else has a default.
     *
     * @param height trunk height in blocks ({@link #MIN_HEIGHT}..{@link #MAX_HEIGHT}); {@code null}
     *               jitters the species default
     * @param seed   same seed, same tree
     * @param lean   trunk lean fraction, 0 = straight .. 1 = strongly leaning; {@code null} draws
     *               one within the species' range
     * @param canopy crown radius in blocks; {@code null} takes the species' height-scaled default
     * @param roots  roots at the trunk base; {@code null} grows them for thick trunks, mangroves
     *               and trees of at least {@link #ROOTS_FROM} blocks
     */
    public record Options(Species species, Integer height, long seed, Double lean, Integer canopy, Boolean roots) {
    }

    /**
     * A grown tree: the resolved inputs and its pieces.
     *
     * @param base   the block the tree was grown on
     * @param height trunk height in blocks
     * @param canopy crown radius in blocks
     * @param lean   the trunk lean fraction used
     * @param thick  whether the trunk is thick (dark oak, tall jungle)
     * @param pieces the blocks of the tree
     */
    public record Tree(Species species, Vec3i base, int height, int canopy, double lean, boolean thick,
                       List<Piece> pieces) {

        /** The AABB a tree of these inputs can reach. */
        public Box envelope() {
            return Trees.envelope(base, height, canopy, lean, thick);
        }

        /** The exact AABB the pieces reach (a tight fit, for tests and previews). */
        public Box bounds() {
            // Starting from base means the box always contains the base, even when no piece sits
            // there.
            Vec3i lo = base, hi = base;
            for (final Piece p : pieces) {
                final Vec3i v = p.pos();
                lo = new Vec3i(Math.min(lo.x(), v.x()), Math.min(lo.y(), v.y()), Math.min(lo.z(), v.z()));
                hi = new Vec3i(Math.max(hi.x(), v.x()), Math.max(hi.y(), v.y()), Math.max(hi.z(), v.z()));
            }
            return new Box(lo, hi);
        }
    }

    private Trees() {
    }

    /** Every species name joined as {@code "oak, birch, ... or willow"}, for usage hints. */
    public static String names() {
        final StringBuilder sb = new StringBuilder();
        final Species[] all = Species.values();
        for (int i = 0; i < all.length; i++) {
            sb.append(i == 0 ? "" : (i == all.length - 1 ? " or " : ", ")).append(all[i].id());
        }
        return sb.toString();
    }

    // === Envelope ===

    /**
     * The AABB a tree at these inputs can reach: the lean shift of the trunk plus the crown
     * radius and a fixed margin sideways, and one more block on the far sides of a thick trunk.
     */
    public static Box envelope(final Vec3i base, final int height, final int canopy, final double lean,
                               final boolean thick) {
        // 0.6 * lean * height matches the largest lean shift Grower.trunk applies, rounded up. For
        // example, lean 0.5 and height 20 give 6, so canopy 4 gives a reach of 6 + 4 + 5 = 15.
        final int reach = (int) Math.ceil(0.6 * lean * height) + canopy + 5;
        // A thick trunk is two blocks wide, so it reaches one block further on the +X and +Z sides
        // only.
        final int extra = thick ? 1 : 0;
        return new Box(
                new Vec3i(base.x() - reach, base.y(), base.z() - reach),
                new Vec3i(base.x() + reach + extra, base.y() + height - 1, base.z() + reach + extra));
    }

    // === Seeds ===

    /** The per-tree seed for a base column: a pure function of the seed and X/Z. */
    public static long treeSeed(final long seed, final int x, final int z) {
        return Hashing.hash(seed, x, 133062381L, z);
    }

    // === Grow ===

    /**
     * Grows a tree per {@code o} on {@code base}. Throws {@link IllegalArgumentException} with a
     * clear message when an input is out of range.
     */
    public static Tree grow(final Vec3i base, final Options o) {
        check(o);
        final Species s = o.species();
        final Hashing.Stream rnd = new Hashing.Stream(treeSeed(o.seed(), base.x(), base.z()));
        // all draws happen up front, so overriding one option does not shift the others
        final double heightDraw = rnd.range(0.75, 1.25);
        final double leanDraw = rnd.nextDouble();
        final double azimuth = rnd.range(0.0, Math.PI * 2);   // per-tree lean direction
        final int height = o.height() != null ? o.height()
                : clamp((int) Math.round(s.defaultHeight * heightDraw), MIN_HEIGHT, MAX_HEIGHT);
        final double lean = o.lean() != null ? o.lean() : s.minLean + (s.maxLean - s.minLean) * leanDraw;
        // An explicit canopy skips the species' canopyMin..canopyMax clamp; only check() bounds
        // it.
        int radius = o.canopy() != null ? o.canopy() : s.defaultCanopy(height);
        if (s == Species.PALM) {
            // This caps a given canopy as well, so Tree.canopy reports the capped radius.
            radius = Math.min(radius, MAX_FROND);
        }
        // Thickness depends on the resolved height, so a jittered jungle tree may be thick or
        // thin.
        final boolean thick = s == Species.DARK_OAK || (s == Species.JUNGLE && height >= THICK_JUNGLE);
        final boolean roots = o.roots() != null ? o.roots()
                : thick || s == Species.MANGROVE || height >= ROOTS_FROM;

        // The builder gets the top row index, height - 1, not the height itself.
        final Grower g = new Grower(new TreeBuilder(height - 1, thick), rnd, height, radius, lean, azimuth, roots);
        switch (s) {
            case OAK -> oak(g);
            case BIRCH -> birch(g);
            case SPRUCE -> spruce(g);
            case DARK_OAK -> darkOak(g);
            case ACACIA -> acacia(g);
            case CHERRY -> cherry(g);
            case JUNGLE -> jungle(g);
            case MANGROVE -> mangrove(g);
            case PALM -> palm(g);
            case DEAD -> dead(g);
            case WILLOW -> willow(g);
        }
        // Mangroves get their roots as stilt arches inside mangrove(), so surface roots would
        // double them.
        if (roots && s != Species.MANGROVE) {
            surfaceRoots(g);
        }
        // Pruning by leaf reach runs before the willow drape is hung, so the drape strands are
        // never cut by the reach limit.
        g.b.pruneFarLeaves(LEAF_REACH);
        if (s == Species.WILLOW) {
            g.b.hang(g.willowX, g.willowZ, radius * 0.45, 0.45, 3, MAX_STRAND, rnd);
        }
        // Floating pieces are removed last, after the drape, so detached strands go too.
        g.b.pruneFloating();
        return new Tree(s, base, height, radius, lean, thick, g.b.pieces(base));
    }

    private static void check(final Options o) {
        if (o.species() == null) {
            throw new IllegalArgumentException("A tree needs a species: " + names() + ".");
        }
        if (o.height() != null && (o.height() < MIN_HEIGHT || o.height() > MAX_HEIGHT)) {
            throw new IllegalArgumentException("height must be between " + MIN_HEIGHT + " and " + MAX_HEIGHT
                    + " blocks, got " + o.height() + ".");
        }
        // Written as negated comparisons so that NaN fails both tests and is rejected.
        if (o.lean() != null && (!(o.lean() >= 0) || !(o.lean() <= 1))) {
            throw new IllegalArgumentException("lean must be between 0 (straight) and 1 (strongly leaning), got " + o.lean() + ".");
        }
        if (o.canopy() != null && (o.canopy() < MIN_CANOPY || o.canopy() > MAX_CANOPY)) {
            throw new IllegalArgumentException("canopy (the crown radius) must be between " + MIN_CANOPY + " and "
                    + MAX_CANOPY + ", got " + o.canopy() + ".");
        }
    }

    // === Grower ===

    /** Mutable per-tree state shared by the species builders and the growth helpers. */
    private static final class Grower {
        final TreeBuilder b;
        final Hashing.Stream rnd;
        final int height;
        final int top;
        final double radius;
        final double lean;
        final double azimuth;
        final boolean roots;
        /** Crown axis of a willow, where the drape strands start. */
        double willowX, willowZ;

        Grower(final TreeBuilder b, final Hashing.Stream rnd, final int height, final double radius,
               final double lean, final double azimuth, final boolean roots) {
            this.b = b;
            this.rnd = rnd;
            this.height = height;
            // top is the highest row index of the tree; species builders place leaves up to it.
            this.top = height - 1;
            this.radius = radius;
            this.lean = lean;
            this.azimuth = azimuth;
            this.roots = roots;
        }

        /** Builds the trunk shifted along the lean azimuth, with a sideways bend across it. */
        void trunk(final int yFrom, final int yTop, final double power, final double bend) {
            // The lean shift grows with the span of the trunk being built. For example, lean 0.5
            // over rows 0..10 shifts the top by 3 blocks along the azimuth.
            final double cap = 0.6 * lean * Math.max(0, yTop - yFrom);
            // The bend runs perpendicular to the lean direction.
            final double side = azimuth + Math.PI / 2;
            b.trunk(yFrom, yTop, Math.cos(azimuth) * cap, Math.sin(azimuth) * cap, power,
                    Math.cos(side) * bend, Math.sin(side) * bend);
        }

        /**
         * Grows {@code count} limbs around the trunk at golden-angle azimuths (with per-limb
         * jitter), each from a trunk height in {@code lowY..highY} to a tip between
         * {@code tipLow} and {@code tipHigh}, and rounds a leaf clump on each tip.
         */
        void limbs(final int count, final double reach, final int lowY, final int highY,
                   final double tipLow, final double tipHigh, final double clumpR, final double clumpRy,
                   final double roughness) {
            // One random phase per call, with golden-angle steps, keeps limbs spread apart for any
            // count.
            final double phase = rnd.range(0, Math.PI * 2);
            for (int i = 0; i < count; i++) {
                final double phi = phase + i * GOLDEN_ANGLE + rnd.range(-0.35, 0.35);
                final double d = Math.max(0.0, reach) * rnd.range(0.7, 1.0);
                // Tips stay below top so a limb never reaches the top row.
                final int tipY = clamp((int) Math.round(rnd.range(tipLow, tipHigh)), 0, Math.max(0, top - 1));
                // The start sits below the tip by up to the limb's reach. The upper bound is
                // raised to lowY when highY is smaller, so the clamp range is never inverted.
                final int startY = clamp((int) Math.round(tipY - d * rnd.range(0.4, 1.0)), lowY, Math.max(lowY, highY));
                // The start point is taken on the trunk side facing the limb's direction.
                final Vec3i tip = b.limbTo(b.trunkAt(startY, Math.cos(phi), Math.sin(phi)), phi, d, tipY);
                b.blob(tip.x(), tip.y(), tip.z(), clumpR, clumpRy, clumpR, roughness, rnd.nextLong());
            }
        }
    }

    // === Species ===

    private static void oak(final Grower g) {
        final double r = g.radius;
        final int crownH = Math.max(2, (int) Math.round(g.height * 0.6));
        final int crownBottom = Math.max(1, g.height - crownH);
        final int trunkTo = Math.max(0, g.top - 1);
        g.trunk(0, trunkTo, 1.5, 0);
        // a core balloon around the middle of the crown
        final double cy = (crownBottom + g.top) / 2.0;
        final double ry = Math.max(1.0, (g.top - crownBottom) / 2.0 + 0.3);
        final double core = Math.min(3.4, Math.max(1.2, r * 0.75));
        final Vec3i c0 = g.b.trunkAt((int) Math.round(cy));
        g.b.blob(c0.x(), cy, c0.z(), core, ry, core, 0.3, g.rnd.nextLong());
        // side limbs at spaced golden-angle azimuths, each with its own tip clump
        final double clump = Math.min(3.2, Math.max(1.5, r * 0.55));
        // Each block of radius beyond 4 adds about 1.6 limbs. For example, radius 7 adds
        // round(4.8) = 5.
        final int count = g.rnd.between(3, 5) + (int) Math.round(Math.max(0, r - 4) * 1.6);
        g.limbs(count, r - clump * 0.6, Math.max(0, crownBottom - 1), Math.max(0, trunkTo - 1),
                crownBottom, g.top - 1, clump, clump * 0.75, 0.3);
        // leaves above the trunk tip so it is not bare
        final Vec3i t = g.b.trunkAt(trunkTo);
        // This fills the rows above the shortened trunk up to top.
        g.b.leafColumn(t.x(), t.z(), trunkTo + 1, g.top);
    }

    private static void birch(final Grower g) {
        final double r = g.radius;
        final int trunkTop = Math.max(0, g.top - 1);
        g.trunk(0, trunkTop, 1.3, 0);
        final int crownH = clamp((int) Math.round(g.height * 0.55), 2, 9);
        final int crownBottom = Math.max(1, g.height - crownH);
        final double cy = (crownBottom + g.top) / 2.0;
        final double ry = Math.max(1.0, (g.top - crownBottom) / 2.0 + 0.4);
        // The core stays at most 3.35 wide whatever the canopy; only wider crowns add limbs.
        final double rr = Math.min(r, 3) + 0.35;   // a narrow little crown
        final Vec3i c = g.b.trunkAt((int) Math.round(cy));
        g.b.blob(c.x(), cy, c.z(), rr, ry, rr, 0.25, g.rnd.nextLong());
        // wider crowns round out with a few branches
        if (r > 3) {
            final int count = 3 + (int) Math.round((r - 3) * 1.6);
            g.limbs(count, r - 1.8, crownBottom, Math.max(crownBottom, trunkTop - 1),
                    crownBottom, g.top - 1, 2.2, 1.8, 0.25);
        }
        // the odd short twig sticking out of the trunk
        final int twigs = g.rnd.between(0, 2);
        final int twigLo = Math.min(crownBottom, trunkTop);
        for (int i = 0; i < twigs; i++) {
            final int y = g.rnd.between(twigLo, Math.max(twigLo, trunkTop - 1));
            // The index 0..3 is drawn over Face.HORIZONTAL, so the list is expected to hold four
            // sides.
            final Face side = Face.HORIZONTAL.get(g.rnd.between(0, 3));
            final Vec3i sc = g.b.trunkAt(y);
            // The twig lies sideways, so its bark axis follows the direction it sticks out.
            g.b.log(sc.x() + side.dx(), y, sc.z() + side.dz(), side.dx() != 0 ? Axis.X : Axis.Z);
        }
        final Vec3i t = g.b.trunkAt(trunkTop);
        g.b.leafColumn(t.x(), t.z(), trunkTop + 1, g.top);
    }

    private static void spruce(final Grower g) {
        final double r = g.radius;
        final int trunkTop = Math.max(0, g.top - 2);
        g.trunk(0, trunkTop, 1.4, 0);
        final Vec3i t = g.b.trunkAt(trunkTop);
        g.b.leafColumn(t.x(), t.z(), trunkTop + 1, g.top);
        // disks widening toward the base, above a bare lower trunk
        final int bareBase = clamp((int) Math.round(g.height * g.rnd.range(0.2, 0.33)), 1, Math.max(1, trunkTop));
        final int span = trunkTop - bareBase + 1;
        final int step = g.height >= 22 ? 3 : 2;   // taller trees get longer tiers
        final double phase = g.rnd.range(0, Math.PI * 2);
        for (int y = trunkTop; y >= bareBase; y--) {
            final int fromTop = trunkTop - y;
            // Disk size grows linearly downward. For example, with span 10, the top row is 0.1 and
            // the lowest is 1.0.
            final double base = (fromTop + 1.0) / span;         // small at tip -> 1 at base
            // With step 2 the rows alternate between 0 and 1. With step 3 they cycle 0, 0.5, 1,
            // which gives the tiered look.
            final double mod = (double) (fromTop % step) / (step - 1);
            final double rad = r * base * (0.6 + 0.4 * mod) + 0.45;
            final Vec3i c = g.b.trunkAt(y);
            g.b.disk(c.x(), y, c.z(), rad, 0.25, g.rnd.nextLong());
            // wide disks get spokes reaching out further
            if (rad > 4.2) {
                g.b.spokes(c.x(), y, c.z(), rad, phase + fromTop * 0.7);
            }
        }
    }

    private static void darkOak(final Grower g) {
        final double r = g.radius;
        final int trunkTop = Math.max(0, g.top - 2);
        g.trunk(0, trunkTop, 1.4, 0);
        final int n = 4 + g.rnd.between(0, 2) + (int) Math.round(Math.max(0, r - 5) * 1.5);
        g.limbs(n, Math.max(1, r - 2.6), Math.max(0, trunkTop - 3), trunkTop,
                trunkTop - 1, trunkTop, 2.8, 1.3, 0.3);
        // a crown body over the thick trunk, with a little top tuft
        final double cx = g.b.midX(trunkTop);
        final double cz = g.b.midZ(trunkTop);
        final double core = Math.min(3.5, Math.max(1.5, r - 1));
        g.b.blob(cx, trunkTop + 0.3, cz, core, 1.6, core, 0.25, g.rnd.nextLong());
        g.b.disk(cx, g.top, cz, Math.max(1.0, Math.min(2.5, r - 2.5)), 0.2, g.rnd.nextLong());
        final Vec3i t = g.b.trunkAt(trunkTop);
        g.b.leafColumn(t.x(), t.z(), trunkTop + 1, g.top);
    }

    private static void acacia(final Grower g) {
        final double r = g.radius;
        // The lower bound is capped at the upper bound's value and is at most 1, so very short
        // trees can fork at row 0.
        final int forkY = clamp((int) Math.round(g.height * g.rnd.range(0.38, 0.52)),
                Math.min(1, Math.max(0, g.top - 2)), Math.max(0, g.top - 3));
        g.trunk(0, forkY, 1.2, 0);
        final Vec3i fork = g.b.trunkAt(forkY);
        // one fork toward the lean, a second one the opposite way, each to its own umbrella
        final int upTip = Math.max(forkY, g.top - 1);
        final double az1 = g.azimuth + g.rnd.range(-0.3, 0.3);
        final double len1 = Math.min(3.0, Math.max(2.0, (upTip - forkY) * g.rnd.range(0.8, 1.2)));
        umbrella(g, g.b.limbTo(fork, az1, len1, upTip), r);
        if (g.height >= 6) {
            // The lower clamp bound cannot exceed the upper one, because both are capped at top -
            // 1.
            final int low = clamp(g.top - 1 - g.rnd.between(1, 2),
                    Math.min(forkY + 1, g.top - 1), g.top - 1);
            final double az2 = g.azimuth + Math.PI + g.rnd.range(-0.6, 0.6);
            final double len2 = Math.min(3.5, Math.max(2.0, (low - forkY) * g.rnd.range(0.9, 1.3)));
            final Vec3i fork2 = g.b.trunkAt(Math.max(0, forkY - g.rnd.between(0, 1)), Math.cos(az2), Math.sin(az2));
            umbrella(g, g.b.limbTo(fork2, az2, len2, low), Math.max(1, r * g.rnd.range(0.7, 0.9)));
        }
    }

    /** A flat acacia canopy: a wide disk, a smaller disk on top and, when wide, spokes. */
    private static void umbrella(final Grower g, final Vec3i c, final double r) {
        g.b.disk(c.x(), c.y(), c.z(), r + 0.4, 0.2, g.rnd.nextLong());
        g.b.disk(c.x(), c.y() + 1, c.z(), Math.max(1.0, r - 0.9), 0.2, g.rnd.nextLong());
        if (r + 0.4 > 4.2) {
            g.b.spokes(c.x(), c.y(), c.z(), r + 0.4, g.rnd.range(0, Math.PI * 2));
        }
    }

    private static void cherry(final Grower g) {
        final double r = g.radius;
        final int forkY = clamp((int) Math.round(g.height * g.rnd.range(0.38, 0.50)),
                Math.min(1, Math.max(0, g.top - 2)), Math.max(0, g.top - 3));
        // The bend scales in over the first four rows of the fork height, so low forks barely
        // curve.
        g.trunk(0, forkY, 1.8, g.rnd.range(-1.2, 1.2) * Math.min(1, forkY / 4.0));
        // Wider crowns get more forks: one extra from radius 6 and two more from 9.
        final int forks = g.rnd.between(2, 3) + (r >= 6 ? 1 : 0) + (r >= 9 ? 2 : 0);
        final double azBase = g.azimuth + g.rnd.range(-0.4, 0.4);
        final int tipMax = Math.max(0, g.top - 2);
        Vec3i topmost = null;
        for (int i = 0; i < forks; i++) {
            // Forks are spread evenly around the circle, with jitter, starting near the lean
            // direction.
            final double az = azBase + i * 2 * Math.PI / forks + g.rnd.range(-0.45, 0.45);
            final double len = Math.max(1.0, (r - 2.4) * g.rnd.range(0.85, 1.05));
            final int tipY = clamp(tipMax - g.rnd.between(0, 1), Math.min(forkY + 1, tipMax), tipMax);
            final int startY = Math.max(0, forkY - (i == 0 ? 0 : g.rnd.between(0, 1)));
            final double cos = Math.cos(az), sin = Math.sin(az);
            final Vec3i tip = g.b.limbTo(g.b.trunkAt(startY, cos, sin), az, len, tipY);
            g.b.blob(tip.x(), tip.y() + 0.6, tip.z(), 3.0, 1.5, 3.0, 0.3, g.rnd.nextLong());
            if (topmost == null || tip.y() > topmost.y()) {
                topmost = tip;
            }
        }
        // the bulge at the forking point and a leaf column above the highest tip
        final Vec3i fk = g.b.trunkAt(forkY);
        g.b.blob(fk.x(), forkY + 1.2, fk.z(), 2.2, 1.4, 2.2, 0.3, g.rnd.nextLong());
        // topmost is set on the first iteration, and forks is at least 2, so it is never null
        // here.
        g.b.leafColumn(topmost.x(), topmost.z(), topmost.y() + 1, g.top);
        // short blossom strands hang around the fork
        g.b.hang(fk.x(), fk.z(), 2.5, 0.3, 1, 2, g.rnd);
    }

    private static void jungle(final Grower g) {
        final double r = g.radius;
        final int trunkTo = Math.max(0, g.top - 2);
        g.trunk(0, trunkTo, 1.4, 0);
        // a tall crown body on the trunk, with a leaf cap above the tip
        final double core = Math.min(3.4, Math.max(1.5, r - 0.5));
        g.b.blob(g.b.midX(trunkTo), trunkTo + 0.5, g.b.midZ(trunkTo),
                core, 2.0, core, 0.35, g.rnd.nextLong());
        final Vec3i t = g.b.trunkAt(trunkTo);
        g.b.leafColumn(t.x(), t.z(), trunkTo + 1, g.top);
        // a few side branches spread wide with the canopy
        final int count = g.rnd.between(2, 4) + (int) Math.round(Math.max(0, r - 4) * 1.5);
        g.limbs(count, Math.max(1, r - 1.8), Math.max(0, trunkTo - 6), Math.max(0, trunkTo - 1),
                trunkTo - 3, trunkTo, 2.5, 1.5, 0.3);
        // tall jungle trees carry a few mid-trunk offshoots
        if (g.height >= 16) {
            final int midLow = (int) Math.round(g.height * 0.45);
            final int midHigh = Math.max(midLow, trunkTo - 6);
            final int shoots = g.rnd.between(1, 3);
            for (int i = 0; i < shoots; i++) {
                final int y = g.rnd.between(midLow, midHigh);
                final double az = g.rnd.range(0, Math.PI * 2);
                final double cos = Math.cos(az), sin = Math.sin(az);
                final Vec3i start = g.b.trunkAt(y, cos, sin);
                final Vec3i tip = g.b.limbTo(start, az, g.rnd.range(2.0, 3.0), y + 1);
                g.b.blob(tip.x(), tip.y(), tip.z(), 1.8, 1.2, 1.8, 0.3, g.rnd.nextLong());
            }
        }
        // Vines start at most three rows below the trunk tip and at least at row 1.
        vines(g, Math.max(1, trunkTo - 3));
    }

    /** Vine strands hanging down the trunk sides, each clinging to the log it hangs beside. */
    private static void vines(final Grower g, final int topY) {
        final int strands = g.rnd.between(2, 5);
        // The bottom is capped at topY so that between() gets an ordered range.
        final int bottomY = Math.min(topY, Math.max(1, (int) Math.round(g.height * 0.3)));
        for (int i = 0; i < strands; i++) {
            final Face side = Face.HORIZONTAL.get(g.rnd.between(0, 3));
            final int offset = g.rnd.between(0, 1);
            final int startY = g.rnd.between(bottomY, topY);
            final int length = g.rnd.between(2, 8);
            // Strands stop at row 1 so they never reach the ground row.
            for (int y = startY; y > startY - length && y >= 1; y--) {
                final Vec3i log = g.b.trunkSide(y, side, offset);
                final Vec3i hang = log.plus(side.dx(), 0, side.dz());
                // Vines need wood behind them, so a strand ends at the first gap or taken block.
                if (!g.b.isWood(log.x(), y, log.z()) || g.b.has(hang.x(), y, hang.z())) {
                    break; // no log to cling to, or the spot is taken; end the strand
                }
                // The vine's face points back toward the log it hangs from.
                g.b.vine(hang.x(), y, hang.z(), side.opposite());
            }
        }
    }

    private static void mangrove(final Grower g) {
        final double r = g.radius;
        // Without roots the trunk starts at the ground. With roots it starts 2..4 rows up, but
        // never above top - 2.
        final int rootTo = g.roots
                ? Math.min(clamp((int) Math.round(g.height * 0.25), 2, 4), Math.max(0, g.top - 2))
                : 0;
        // Keeps the trunk range from inverting when top - 2 is below rootTo.
        final int trunkTo = Math.max(rootTo, g.top - 2);
        g.trunk(rootTo, trunkTo, 1.3, 0);
        if (rootTo > 0) {
            arches(g, rootTo);
        }
        // a crown body on the trunk tip, with a leaf column above it
        final Vec3i t = g.b.trunkAt(trunkTo);
        final double core = Math.min(3.2, Math.max(1.4, r - 0.8));
        g.b.blob(t.x(), trunkTo + 0.5, t.z(), core, 2.0, core, 0.35, g.rnd.nextLong());
        g.b.leafColumn(t.x(), t.z(), trunkTo + 1, g.top);
        // a few side limbs that reach outward, each with a tip clump
        final int count = g.rnd.between(3, 5) + (int) Math.round(Math.max(0, r - 4) * 1.5);
        g.limbs(count, Math.max(1, r - 1.6), Math.max(rootTo, trunkTo - 4), Math.max(rootTo, trunkTo - 1),
                trunkTo - 2, g.top - 1, 2.4, 1.6, 0.35);
    }

    /**
     * Stilt roots under the trunk: a vertical root column up to {@code rootTo} plus a few
     * arches curving from near that height down to the ground outward.
     */
    private static void arches(final Grower g, final int rootTo) {
        for (int y = 0; y < rootTo; y++) {
            g.b.root(0, y, 0, Axis.Y);
        }
        final int arches = g.rnd.between(4, 6);
        final double az0 = g.rnd.range(0, Math.PI * 2);
        for (int k = 0; k < arches; k++) {
            final double a = az0 + k * 2 * Math.PI / arches + g.rnd.range(-0.4, 0.4);
            final double reach = g.rnd.range(1.8, 2.6) + rootTo * 0.45;
            // Arches start at rootTo or one row below it.
            final int lower = g.rnd.chance(0.5) ? rootTo : rootTo - 1;
            int px = 0, py = lower, pz = 0;
            for (int s = 1; s <= 4; s++) {
                final double u = s / 4.0;
                final int x = (int) Math.round(Math.cos(a) * reach * u);
                final int z = (int) Math.round(Math.sin(a) * reach * u);
                // Each arch falls quadratically from its start height to the ground at its end (u
                // = 1 gives y = 0).
                final int y = (int) Math.round(lower * (1 - u * u));
                // Segments are joined from the previous point, so each arch is a connected chain
                // of four lines.
                g.b.rootLine(px, py, pz, x, y, z);
                px = x;
                py = y;
                pz = z;
            }
        }
    }

    /**
     * Curved palm trunk topped by leaf fronds: each frond runs at its own azimuth out to about
     * the canopy radius, droops as it goes, and its inner part gets the odd side leaf.
     */
    private static void palm(final Grower g) {
        final int top = Math.max(0, g.top - 1);
        g.trunk(0, top, 1.8, g.rnd.range(-0.6, 0.6) * Math.min(1, top / 6.0));
        final Vec3i t = g.b.trunkAt(top);
        g.b.leaf(t.x(), g.top, t.z());
        final int fronds = g.rnd.between(6, 8);
        final double az0 = g.rnd.range(0, Math.PI * 2);
        for (int k = 0; k < fronds; k++) {
            final double a = az0 + k * 2 * Math.PI / fronds + g.rnd.range(-0.15, 0.15);
            final double reach = Math.max(2.0, g.radius * g.rnd.range(0.85, 1.0));
            // The droop scales with reach. For example, a reach of 4.5 with a draw of 2 drops the
            // frond tip 2 blocks below top.
            final double droop = g.rnd.range(1.5, 3.0) * reach / 4.5;
            // Side leaves go perpendicular to the frond's main axis, so they never lie along the
            // frond line.
            final boolean xDominant = Math.abs(Math.cos(a)) >= Math.abs(Math.sin(a));
            int px = t.x(), py = g.top, pz = t.z();
            for (int s = 1; s <= (int) Math.round(reach); s++) {
                final double u = s / reach;
                final int x = (int) Math.round(t.x() + Math.cos(a) * s);
                final int z = (int) Math.round(t.z() + Math.sin(a) * s);
                final int y = g.top - (int) Math.round(droop * u * u);
                g.b.leafLine(px, py, pz, x, y, z);
                // the odd leaf to one side near the frond's base
                if (s <= 2 && g.rnd.chance(0.5) && (s == 1 || y < g.top)) {
                    final int spread = g.rnd.chance(0.5) ? 1 : -1;
                    g.b.leaf(x + (xDominant ? 0 : spread), y, z + (xDominant ? spread : 0));
                }
                px = x;
                py = y;
                pz = z;
            }
        }
    }

    /**
     * A dead tree: a bent trunk and a few leafless branches off it, most of which kink
     * sideways once.
     */
    private static void dead(final Grower g) {
        final double r = g.radius;
        g.trunk(0, g.top, 1.5, g.rnd.range(-0.8, 0.8) * Math.min(1, g.top / 5.0));
        final int branches = g.rnd.between(2, 4) + (g.height >= 14 ? g.rnd.between(1, 2) : 0);
        for (int i = 0; i < branches; i++) {
            // Branch heights are clamped to between row 1 (or top, if lower) and top - 1, off the
            // trunk.
            final int y = clamp((int) Math.round(g.height * g.rnd.range(0.35, 0.85)),
                    Math.min(1, g.top), Math.max(0, g.top - 1));
            final double az = g.rnd.range(0, Math.PI * 2);
            final double len = Math.max(1.0, r * g.rnd.range(0.5, 1.0));
            final Vec3i start = g.b.trunkAt(y, Math.cos(az), Math.sin(az));
            // The branch rises as it goes but never past top.
            final Vec3i mid = g.b.limbTo(start, az, len * 0.6, Math.min(g.top, y + (int) Math.round(len * 0.35)));
            if (g.rnd.chance(0.6)) { // most branches kick sideways once
                final double kick = az + g.rnd.range(-0.9, 0.9);
                g.b.limbTo(mid, kick, len * 0.5, Math.min(g.top, mid.y() + (int) Math.round(len * 0.3)));
            }
        }
    }

    /**
     * A weeping willow: the trunk leads to a crown height and carries up as a leader, crown
     * clumps grow around it, and hanging strands are draped from its axis afterwards.
     */
    private static void willow(final Grower g) {
        final double r = g.radius;
        // The crown starts at 58–70% of the height, clamped to at most top - 1.
        final int leadFrom = clamp((int) Math.round(g.height * g.rnd.range(0.58, 0.7)),
                Math.min(1, Math.max(0, g.top - 1)), Math.max(0, g.top - 1));
        g.trunk(0, leadFrom, 1.4, 0);
        final int crownBottom = leadFrom;
        final int crownTop = Math.max(crownBottom, g.top - 1);
        final Vec3i t = g.b.trunkAt(crownBottom);
        // a straight leader above the trunk with a clump on top
        g.b.limb(t.x(), crownBottom, t.z(), t.x(), crownTop, t.z());
        g.b.blob(t.x(), crownTop, t.z(), 2.5, 1.6, 2.5, 0.3, g.rnd.nextLong());
        g.b.leafColumn(t.x(), t.z(), crownTop + 1, g.top);
        final int n = g.rnd.between(4, 6) + (int) Math.round(Math.max(0, r - 5) * 1.5);
        g.limbs(n, Math.max(1, r - 1.5), Math.max(0, crownBottom - 2), crownBottom,
                crownBottom, Math.max(crownBottom, g.top - 1), 2.6, 1.7, 0.35);
        // remember the crown axis; the hanging strands are draped from it after pruning
        g.willowX = t.x();
        g.willowZ = t.z();
    }

    /** Surface roots fanning out over the ground from the trunk base. */
    private static void surfaceRoots(final Grower g) {
        // Thick trunks get more and longer roots.
        final int roots = g.b.thick ? g.rnd.between(4, 6) : g.rnd.between(3, 5);
        final double az0 = g.rnd.range(0, Math.PI * 2);
        for (int i = 0; i < roots; i++) {
            final double az = az0 + i * 2 * Math.PI / roots + g.rnd.range(-0.4, 0.4);
            final double length = g.b.thick ? g.rnd.range(1.5, 3.4) : g.rnd.range(1.2, 2.6);
            final Vec3i start = g.b.trunkAt(0, Math.cos(az), Math.sin(az));
            // The extra 0.5 pushes the rounded end point a little further out from the trunk.
            final int ex = (int) Math.round(start.x() + Math.cos(az) * (length + 0.5));
            final int ez = (int) Math.round(start.z() + Math.sin(az) * (length + 0.5));
            g.b.rootLine(start.x(), 0, start.z(), ex, 0, ez);
        }
    }

    /**
     * When lo exceeds hi, lo wins.
     */
    static int clamp(final int v, final int lo, final int hi) {
        return Math.max(lo, Math.min(hi, v));
    }
}
