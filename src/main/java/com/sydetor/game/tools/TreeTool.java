/*
 * Plants procedurally shaped trees from an MCP call. run parses the trunk positions and shape
 * options and resolves one log state and one leaves state. It then asks Trees.grow for every
 * tree's pieces before any world access, so the budget can be checked against the total piece
 * count. Inside a single world.edit it merges all trees into one plan keyed by packed position, in
 * which wood overrides leaves or vines and otherwise the first piece stays. It drops positions
 * held by blocks a tree may not replace, writes logs, then leaves, then vines, and builds a reply
 * with heights, counts, the remaining budget and notes on badly placed trunks.
 */
package com.sydetor.game.tools;

import com.sydetor.core.geometry.Trees;
import com.sydetor.core.geometry.Vec3i;
import com.sydetor.game.BlockIds;
import com.sydetor.game.ToolException;
import com.sydetor.game.WorldEditor;
import com.sydetor.game.WorldSession;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

/** Grows varied, natural trees so the assistant can plant forests in single calls. */
final class TreeTool extends GameTool {
    /**
     * Upper bound on entries in 'at'. positions enforces it, and the description and schema
     * advertise it.
     */
    static final int MAX_TREES = 40;

    /** A cap on the notes appended to the reply. */
    private static final int MAX_NOTES = 3;

    /** Placement order of the pieces; wood also wins a position shared with leaves or vines. */
    private enum Rank { LOG, LEAVES, VINE }

    /**
     * One chosen write: target position, final state, and the rank used both to settle overlaps
     * and to order the writes.
     */
    private record Planned(BlockPos pos, BlockState state, Rank rank) {}

    /**
     * The description and schema are fixed at construction. speciesEnum and defaultHeights derive
     * their species text from Trees.Species, so those lists follow the enum.
     */
    TreeTool(WorldSession world) {
        super(world, "tree",
                "Grows natural, varied trees, the same every time for the same arguments. "
                        + "'at' lists 1-" + MAX_TREES + " trunk positions: y is the block just above the ground, where the first "
                        + "log goes (the tool never digs; surface roots lie on that level). "
                        + "species: oak (default; rounded crown with side branches), birch (slender, small oval crown), "
                        + "spruce (layered cone, bare lower trunk), dark_oak (2x2 trunk, wide flat canopy), acacia "
                        + "(leaning trunk forking under two flat umbrellas), cherry (curved trunk, wide pink crown), "
                        + "jungle (very tall, 2x2 trunk from height 20, vines), mangrove (trunk lifted on arching roots), "
                        + "palm (leaning trunk, drooping fronds), dead (bare gnarled branches), willow (dark trunk, wide "
                        + "crown with long hanging strands). "
                        + "Each tree takes its shape from 'seed' and its own x and z, so a row of positions gives a "
                        + "natural, varied group; another seed gives other shapes. Trees only replace air, leaves and "
                        + "small plants (grass, ferns, flowers, saplings, vines, snow layers); any other block in their way "
                        + "stays as it is. Leaves are persistent (they never decay). Space trees by about twice their "
                        + "canopy. Example: {\"at\":[{\"x\":10,\"y\":64,\"z\":5},{\"x\":19,\"y\":64,\"z\":8}],"
                        + "\"species\":\"oak\",\"seed\":2}. Counts against the block limit.",
                "{\"type\":\"object\",\"properties\":{"
                        + "\"at\":{\"type\":\"array\",\"minItems\":1,\"maxItems\":" + MAX_TREES + ","
                        + "\"items\":{\"type\":\"object\","
                        + "\"properties\":{\"x\":{\"type\":\"integer\"},\"y\":{\"type\":\"integer\"},"
                        + "\"z\":{\"type\":\"integer\"}},\"required\":[\"x\",\"y\",\"z\"]},"
                        + "\"description\":\"Trunk positions. y = the block just above the ground (where the first log goes).\"},"
                        + "\"species\":{\"type\":\"string\",\"enum\":[" + speciesEnum() + "],\"default\":\"oak\"},"
                        + "\"height\":{\"type\":\"integer\",\"minimum\":3,\"maximum\":48,"
                        + "\"description\":\"Total height in blocks, trunk and crown. Default per species ("
                        + defaultHeights() + "), varied by up to 25% per tree.\"},"
                        + "\"seed\":{\"type\":\"integer\",\"default\":0,"
                        + "\"description\":\"Changes the shapes; the same seed always gives the same trees.\"},"
                        + "\"lean\":{\"type\":\"number\",\"minimum\":0,\"maximum\":1,"
                        + "\"description\":\"0 = straight, 1 = strongly leaning. Default per species and tree (acacia, cherry and palm lean, the others barely).\"},"
                        + "\"canopy\":{\"type\":\"integer\",\"minimum\":1,\"maximum\":12,"
                        + "\"description\":\"Crown radius in blocks (palm: frond length, at most 5; dead: branch reach). Default grows with the height.\"},"
                        + "\"roots\":{\"type\":\"boolean\",\"description\":\"Surface roots on the base level. Default: on for "
                        + "2x2 trunks, mangroves (arching roots) and trees 16 or more blocks tall.\"},"
                        + "\"log\":{\"type\":\"string\",\"description\":\"Wood block with an axis, e.g. minecraft:stripped_oak_log "
                        + "or minecraft:birch_wood. Default: the species' log.\"},"
                        + "\"leaves\":{\"type\":\"string\",\"description\":\"Leaves block with a persistent property, e.g. "
                        + "minecraft:azalea_leaves or minecraft:flowering_azalea_leaves. Default: the species' leaves.\"}"
                        + "},\"required\":[\"at\"]}");
    }

    private static String speciesEnum() {
        StringBuilder sb = new StringBuilder();
        for (Trees.Species s : Trees.Species.values()) {
            // A comma is added only once the builder is non-empty. For species ids a and b this
            // yields "a","b", ready to sit inside the JSON enum array.
            sb.append(sb.length() == 0 ? "" : ",").append('"').append(s.id()).append('"');
        }
        return sb.toString();
    }

    private static String defaultHeights() {
        StringBuilder sb = new StringBuilder();
        for (Trees.Species s : Trees.Species.values()) {
            // Same joining rule with ", " as separator, giving for example "a 10, b 12" from each
            // id and its default height.
            sb.append(sb.length() == 0 ? "" : ", ").append(s.id()).append(' ').append(s.defaultHeight());
        }
        return sb.toString();
    }

    @Override
    protected String run(JsonObject a) {
        List<Vec3i> at = positions(a);
        Trees.Species species = Trees.Species.parse(ToolArgs.optString(a, "species", "oak"));

        // Height, lean and canopy become null when absent or JSON null, so "not given" stays
        // distinct from any number. Roots is three-valued: null when absent or null, otherwise the
        // parsed boolean.
        Trees.Options options = new Trees.Options(species,
                optInteger(a, "height"), ToolArgs.optInt(a, "seed", 0),
                optNumber(a, "lean"), optInteger(a, "canopy"),
                a.has("roots") && !a.get("roots").isJsonNull()
                        ? Boolean.valueOf(ToolArgs.optBool(a, "roots", false)) : null);

        // Resolved once so every tree of the call shares one palette.
        BlockState log = block(a, "log", defaultLog(species), BlockStateProperties.AXIS,
                "use a log or wood block, e.g. minecraft:spruce_log or minecraft:stripped_birch_wood");
        // block() has already required the persistent property, so this setValue cannot fail. It
        // forces persistent leaves even when the caller names a leaves state with
        // persistent=false.
        BlockState leaves = block(a, "leaves", defaultLeaves(species), BlockStateProperties.PERSISTENT,
                "use a leaves block, e.g. minecraft:azalea_leaves or minecraft:cherry_leaves")
                .setValue(BlockStateProperties.PERSISTENT, true);

        // All trees are grown before the edit opens. Their shapes come only from positions and
        // options, never from blocks in the world.
        List<Trees.Tree> trees = new ArrayList<>(at.size());
        // Sums every piece of every tree, counting overlaps between trees more than once. The
        // budget check therefore uses an upper bound on what will be written.
        long pieces = 0;
        for (Vec3i base : at) {
            Trees.Tree t = Trees.grow(base, options);
            trees.add(t);
            pieces += t.pieces().size();
        }
        // Copied into a final local because the lambda may capture only effectively final
        // variables, and pieces is reassigned in the loop.
        final long planned = pieces;

        return world.edit("tree", ed -> {
            // Both the total count and every tree's bounding box are checked before any block is
            // read or written.
            ed.budget().check(planned);
            for (Trees.Tree t : trees) ed.requireBox(t.bounds());

            // One pre-pass merges all trees into a single plan keyed by position.
            Map<Long, Planned> plan = new LinkedHashMap<>();
            // Counts only first claims on a position that were dropped because the world block
            // there blocks the tree. Later pieces that land on an already planned position are
            // merged, not counted.
            int skipped = 0;
            for (Trees.Tree t : trees) {
                for (Trees.Piece p : t.pieces()) {
                    BlockPos pos = ToolArgs.pos(p.pos());
                    // ROOT shares LOG's rank, so roots also override leaves and vines and are
                    // written in the first pass.
                    Rank rank = switch (p.part()) {
                        case LOG, ROOT -> Rank.LOG;
                        case LEAVES -> Rank.LEAVES;
                        case VINE -> Rank.VINE;
                    };
                    // A planned position is never read from the world again. Example: tree A puts
                    // leaves at a spot, then tree B's log lands there. The entry becomes B's log
                    // with rank LOG and keeps its original insertion slot in the LinkedHashMap.
                    Planned before = plan.get(pos.asLong());
                    if (before != null) {
                        // Wood always wins a crossing; otherwise the first piece stays.
                        if (rank == Rank.LOG && before.rank() != Rank.LOG) {
                            // No new replace check is needed here. The world block at this
                            // position was already accepted for the earlier piece.
                            plan.put(pos.asLong(), new Planned(pos, state(p, species, log, leaves), Rank.LOG));
                        }
                        continue;
                    }
                    // A position dropped for an earlier piece is not in the plan. A later piece
                    // there reads the world again and is dropped again unless it wants exactly the
                    // block already present.
                    BlockState here = ed.get(pos);
                    BlockState want = state(p, species, log, leaves);
                    // A block that already is the wanted one is planned, not skipped.
                    if (here != want && !Plants.treeMayReplace(here)) {
                        skipped++;
                        continue;
                    }
                    plan.put(pos.asLong(), new Planned(pos, want, rank));
                }
            }

            // Logs first, then leaves, then vines.
            List<Planned> order = new ArrayList<>(plan.values());
            // List.sort is stable. Within one rank, writes keep plan insertion order, which is the
            // order in which pieces first claimed their positions.
            order.sort(Comparator.comparingInt(p -> p.rank().ordinal()));
            // Consumes only what will really be written. After overlaps and skips this can be
            // fewer than the count checked above.
            ed.budget().consume(order.size());
            for (Planned p : order) ed.set(p.pos(), p.state());

            // Called inside the edit, so the ground check and the remaining budget reflect the
            // writes just made.
            return summary(ed, trees, species, order.size(), skipped);
        });
    }

    /**
     * Builds the reply: the planted heights, the block count and up to {@link #MAX_NOTES} notes on
     * trees that do not stand on the ground.
     */
    private static String summary(WorldEditor ed, List<Trees.Tree> trees, Trees.Species species,
            int blocks, int skipped) {
        // Underscores become spaces for display, so dark_oak reads as dark oak.
        String name = species.id().replace('_', ' ');
        StringBuilder sb = new StringBuilder()
                .append("Planted ").append(trees.size()).append(' ').append(name)
                .append(trees.size() == 1 ? " tree" : " trees")
                .append(" (height").append(trees.size() == 1 ? " " : "s ");
        for (int i = 0; i < trees.size(); i++) {
            // Joins heights as "a, b and c": the first gets no separator, the last gets " and ",
            // the rest ", ". Heights 7, 9, 8 give "7, 9 and 8". A single tree gives just the
            // number, after the singular "height ".
            sb.append(i == 0 ? "" : i == trees.size() - 1 ? " and " : ", ").append(trees.get(i).height());
        }
        sb.append("): ").append(blocks).append(" blocks");
        // The skip remark appears only when at least one position was dropped.
        if (skipped > 0) {
            sb.append(", ").append(skipped).append(" skipped where something solid was in the way");
        }
        sb.append(". Limit left: ").append(ed.budget().remaining()).append('.');

        // Looks at the block directly under each trunk base. A block trees may replace, or any
        // fluid, means y was not set just above solid ground. Notes stop at MAX_NOTES, so with
        // five such trees only the first three are reported.
        int notes = 0;
        for (Trees.Tree t : trees) {
            if (notes == MAX_NOTES) break;
            Vec3i b = t.base();
            BlockState below = ed.get(new BlockPos(b.x(), b.y() - 1, b.z()));
            if (Plants.treeMayReplace(below) || !below.getFluidState().isEmpty()) {
                sb.append(" Note: the tree at ").append(b.x()).append(' ').append(b.y()).append(' ').append(b.z())
                        .append(" stands on ").append(BlockIds.format(below))
                        .append(", not on the ground; y should be the block just above the ground.");
                notes++;
            }
        }
        return sb.toString();
    }

    /**
     * Logs and non-mangrove roots take the piece's axis on the resolved log. Mangrove roots always
     * use mangrove roots, whatever 'log' says. Leaves reuse the shared state, and a vine sets only
     * the side matching the piece's face. Axis and face convert by enum name, so the Trees
     * constants must match Direction.Axis and Direction names, or valueOf throws.
     */
    private static BlockState state(Trees.Piece p, Trees.Species species, BlockState log, BlockState leaves) {
        return switch (p.part()) {
            case LOG -> log.setValue(BlockStateProperties.AXIS, Direction.Axis.valueOf(p.axis().name()));
            case ROOT -> species == Trees.Species.MANGROVE
                    ? Blocks.MANGROVE_ROOTS.defaultBlockState()
                    : log.setValue(BlockStateProperties.AXIS, Direction.Axis.valueOf(p.axis().name()));
            case LEAVES -> leaves;
            case VINE -> Blocks.VINE.defaultBlockState()
                    .setValue(VineBlock.PROPERTY_BY_DIRECTION.get(Direction.valueOf(p.face().name())), true);
        };
    }

    /**
     * Exhaustive switch expression over Trees.Species with no default, so a species added without
     * a case here fails to compile.
     */
    private static String defaultLog(Trees.Species s) {
        return switch (s) {
            case OAK, DEAD -> "minecraft:oak_log";
            case BIRCH -> "minecraft:birch_log";
            case SPRUCE -> "minecraft:spruce_log";
            case DARK_OAK, WILLOW -> "minecraft:dark_oak_log";
            case ACACIA -> "minecraft:acacia_log";
            case CHERRY -> "minecraft:cherry_log";
            case JUNGLE, PALM -> "minecraft:jungle_log";
            case MANGROVE -> "minecraft:mangrove_log";
        };
    }

    /**
     * Dead and willow borrow oak leaves, and palm shares jungle leaves as it shares jungle logs.
     */
    private static String defaultLeaves(Trees.Species s) {
        return switch (s) {
            case OAK, DEAD, WILLOW -> "minecraft:oak_leaves";
            case BIRCH -> "minecraft:birch_leaves";
            case SPRUCE -> "minecraft:spruce_leaves";
            case DARK_OAK -> "minecraft:dark_oak_leaves";
            case ACACIA -> "minecraft:acacia_leaves";
            case CHERRY -> "minecraft:cherry_leaves";
            case JUNGLE, PALM -> "minecraft:jungle_leaves";
            case MANGROVE -> "minecraft:mangrove_leaves";
        };
    }

    /**
     * Uses the caller's id when given, otherwise the species default. It requires the parsed state
     * to carry the needed property (axis for logs, persistent for leaves), so the later setValue
     * calls in run and state succeed.
     */
    private static BlockState block(JsonObject a, String key, String fallback, Property<?> needed, String hint) {
        String id = ToolArgs.optString(a, key, null);
        BlockState s = BlockIds.parseState(id == null ? fallback : id);
        if (!s.hasProperty(needed)) {
            throw new ToolException("The '" + key + "' block " + id + " has no '"
                    + needed.getName() + "' property: " + hint + ".");
        }
        return s;
    }

    /**
     * Checks 'at' in steps so each failure says what is wrong: missing or null, not an array, size
     * outside 1 to MAX_TREES, or an entry that is not an object. Each coordinate is read with a
     * label such as at[2].y.
     */
    private static List<Vec3i> positions(JsonObject a) {
        JsonElement raw = a.get("at");
        if (raw == null || raw.isJsonNull()) {
            throw new ToolException("Missing required argument 'at' (an array of 1 to "
                    + MAX_TREES + " trunk positions {x,y,z}, y being the block just above the ground).");
        }
        if (!raw.isJsonArray()) {
            throw new ToolException(
                    "'at' must be an array of positions, e.g. [{\"x\":0,\"y\":64,\"z\":0}], even for one tree.");
        }
        JsonArray array = raw.getAsJsonArray();
        if (array.isEmpty() || array.size() > MAX_TREES) {
            throw new ToolException("'at' must list 1 to " + MAX_TREES
                    + " trunk positions, got " + array.size()
                    + ". Split a bigger forest into several calls (a batch can hold them).");
        }
        List<Vec3i> out = new ArrayList<>(array.size());
        for (int i = 0; i < array.size(); i++) {
            if (!array.get(i).isJsonObject()) {
                throw new ToolException("at[" + i + "] must be an object {x,y,z}.");
            }
            JsonObject o = array.get(i).getAsJsonObject();
            String where = "at[" + i + "]";
            out.add(new Vec3i(ToolArgs.integer(o, "x", where + ".x"),
                    ToolArgs.integer(o, "y", where + ".y"),
                    ToolArgs.integer(o, "z", where + ".z")));
        }
        return out;
    }

    /**
     * Returns null for an absent or JSON null value; otherwise ToolArgs.integer reads the value
     * using the key as its label.
     */
    private static Integer optInteger(JsonObject a, String key) {
        JsonElement e = a.get(key);
        return e == null || e.isJsonNull() ? null : ToolArgs.integer(a, key, key);
    }

    /**
     * Only a JSON number primitive passes. A numeric string such as "0.5" is rejected, because
     * Gson's isNumber is false for string primitives.
     */
    private static Double optNumber(JsonObject a, String key) {
        JsonElement e = a.get(key);
        if (e == null || e.isJsonNull()) return null;
        if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isNumber()) {
            throw new ToolException("Argument '" + key + "' must be a number.");
        }
        return e.getAsDouble();
    }
}
