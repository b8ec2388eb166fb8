package com.sydetor.core.geometry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * An elevation of a box: the view from one of its four sides or from above.
 *
 * <h3>The depth scan</h3>
 * A view does not simply read one block at each cell. It reads inward until it
 * meets a non-air block or the depth limit. A depth of 1 is the plain skin.
 *
 * <p>The blocks arrive through {@link LayerMap.Sampler}, so {@link #build} is a
 * pure grid pass.
 */
public final class Elevation {

    /**
     * Sixty-two symbols; materials ranked past the last one get no letter and draw as '#'.
     */
    private static final String LETTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    /** Which face of the box the camera stands outside (North is -Z, East is +X). */
    public enum View {
        NORTH,
        SOUTH,
        EAST,
        WEST,
        TOP;

        /** Accepts {@code north}, {@code East}, {@code WEST}. */
        public static View parse(String word) {
            if (word == null || word.isBlank()) {
                throw new IllegalArgumentException("view must be north, south, east, west or top.");
            }
            try {
                // Only the case is normalised; valueOf still rejects anything that is not a
                // constant name, and that failure is rethrown with the accepted words listed.
                return valueOf(word.strip().toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                throw new IllegalArgumentException("view must be north, south, east, west or top, got '"
                        + word + "'.");
            }
        }
    }

    /**
     * The grid, the legend, and how many cells belong to materials the legend
     * has no letter for.
     */
    public record Result(List<String> rows, Map<String, String> legend, int overflow) {
    }

    private Elevation() {
    }

    /**
     * @param depth how many blocks the reading penetrates from the face. The
     *              first non-air block met is what is shown; 1 reads only the
     *              skin. Below 1 is rejected.
     */
    public static Result build(int sx, int sy, int sz, View view, int depth, LayerMap.Sampler sample) {
        if (sx < 1 || sy < 1 || sz < 1 || view == null || depth < 1) {
            throw new IllegalArgumentException(
                    "The box needs a size of at least 1, a view and a depth of at least 1.");
        }

        // Which horizontal axis runs across each row: X for NORTH, SOUTH and TOP,
        // Z for EAST and WEST. The rows run down the height of the box, or along
        // Z for the top-down view.
        int across = switch (view) {
            // Across the face runs X for NORTH and SOUTH; a 5 by 3 by 8 box gives 5 columns.
            case NORTH, SOUTH -> sx;
            case EAST, WEST -> sz;
            case TOP -> sx;
        };
        // The top view has one row per Z step; the side views have one per Y level.
        int rows = view == View.TOP ? sz : sy;

        String[][] cell = new String[rows][across];
        Map<String, Integer> counts = new HashMap<>();
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < across; c++) {
                // NORTH and EAST are mirrored so that each side reads left to
                // right as seen from outside the box.
                int step = view == View.NORTH || view == View.EAST ? across - 1 - c : c;
                String found = look(view, r, step, sx, sy, sz, depth, sample);
                cell[r][c] = found;
                // Cells where the scan met nothing stay null and draw as '.', and they are never
                // counted.
                if (found != null) {
                    counts.merge(found, 1, Integer::sum);
                }
            }
        }

        // Most common first, ties by id.
        List<String> order = new ArrayList<>(counts.keySet());
        // Counts are compared by value; comparing the Integer objects with != would test identity
        // for counts above 127.
        order.sort((a, b) -> counts.get(b).intValue() != counts.get(a).intValue()
                ? counts.get(b) - counts.get(a)
                : a.compareTo(b));
        Map<String, Character> letter = new HashMap<>();
        Map<String, String> legend = new LinkedHashMap<>();
        // Counts cells, not materials: two unlettered materials with 3 and 4 cells give 7.
        int overflow = 0;
        for (int i = 0; i < order.size(); i++) {
            if (i < LETTERS.length()) {
                letter.put(order.get(i), LETTERS.charAt(i));
                legend.put(String.valueOf(LETTERS.charAt(i)), order.get(i));
            } else {
                overflow += counts.get(order.get(i));
            }
        }

        List<String> strip = new ArrayList<>(rows);
        for (int r = 0; r < rows; r++) {
            StringBuilder row = new StringBuilder(across);
            for (int c = 0; c < across; c++) {
                String found = cell[r][c];
                row.append(found == null ? '.' : letter.getOrDefault(found, '#'));
            }
            strip.add(row.toString());
        }
        // The legend map is passed on as built; only the rows are copied.
        return new Result(List.copyOf(strip), legend, overflow);
    }

    /**
     * The scan for one cell. For the four side views {@code r} is the row from
     * the TOP of the face (flipped on the way into {@code at}) and {@code c} the
     * horizontal step; for TOP, {@code r} is the row from the north edge.
     *
     * <p>Air is seen through, not stopped at: the first non-air block within
     * {@code depth} is returned.
     */
    private static String look(View view, int r, int c, int sx, int sy, int sz, int depth,
                               LayerMap.Sampler sample) {
        // The depth can exceed the box; each case below yields null once the step leaves it, and
        // null is treated as air.
        for (int d = 0; d < depth; d++) {
            String id = switch (view) {
                // North is -Z: the camera is north of the box and steps +Z inward.
                case NORTH -> d < sz ? sample.at(c, sy - 1 - r, d) : null;
                case SOUTH -> {
                    int z = sz - 1 - d;                 // camera steps -Z inward
                    yield z >= 0 ? sample.at(c, sy - 1 - r, z) : null;
                }
                // East is +X: the camera is east of the box and steps -X inward.
                case EAST -> {
                    int x = sx - 1 - d;
                    yield x >= 0 ? sample.at(x, sy - 1 - r, c) : null;
                }
                case WEST -> d < sx ? sample.at(d, sy - 1 - r, c) : null;
                case TOP -> {
                    int y = sy - 1 - d;                 // camera steps DOWN
                    yield y >= 0 ? sample.at(c, y, r) : null;
                }
            };
            if (!isAir(id)) {
                return id;
            }
        }
        // Also reached when every block within depth is air, not only at the far edge.
        return null; // nothing within reach: the view ran off the box
    }

    private static boolean isAir(String id) {
        return id == null
                || id.equals("air")
                || id.equals("cave_air")
                || id.equals("void_air");
    }
}
