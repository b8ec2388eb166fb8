package com.sydetor.core.geometry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * An occupancy map of a box, sliced along one axis. Slicing along Y gives plans
 * (X by Z), along Z gives front views (X by height), along X gives side views
 * (Z by height).
 *
 * <p>The blocks arrive through {@link Sampler}; this class does not read the
 * world itself.
 */
public final class LayerMap {

    /** Letters, then digits. 62 materials before anything falls off the end. */
    private static final String LETTERS =
            "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    /** Which pair of axes to lay out, named by the axis that is sliced through. */
    public enum Axis {
        X,
        Y,
        Z;

        /**
         * Accepts {@code x}, {@code Y}, {@code z}; a missing or blank value
         * means Y. Anything else is rejected.
         */
        public static Axis parse(String word) {
            // A missing axis is not an error here, unlike Elevation.View.parse.
            if (word == null || word.isBlank()) {
                return Y;
            }
            return switch (word.strip().toLowerCase(Locale.ROOT)) {
                case "x" -> X;
                case "y" -> Y;
                case "z" -> Z;
                default -> throw new IllegalArgumentException(
                        "axis must be x, y or z, got '" + word + "'.");
            };
        }
    }

    /** Supplies the blocks of the box. */
    public interface Sampler {
        /** The block id at a box-relative position; null counts as air. */
        String at(int x, int y, int z);
    }

    /** One slice: which coordinate it is for, and its rows in drawing order. */
    public record Layer(int index, List<String> rows) {
    }

    /**
     * The maps, the legend, and how many cells belong to materials the legend
     * has no letter for. One legend serves every layer, so a letter means the
     * same thing in every slice.
     */
    public record Result(List<Layer> layers, Map<String, String> legend, int overflow) {
    }

    private LayerMap() {
    }

    /** Builds the slices of a box. */
    public static Result build(int sx, int sy, int sz, Axis axis, Sampler sample) {
        if (sx < 1 || sy < 1 || sz < 1 || axis == null) {
            throw new IllegalArgumentException("The box needs a size of at least 1 and an axis.");
        }

        // Read the whole box once, counting every non-air block.
        String[][][] cell = new String[sx][sy][sz];
        Map<String, Integer> counts = new HashMap<>();
        for (int x = 0; x < sx; x++) {
            for (int y = 0; y < sy; y++) {
                for (int z = 0; z < sz; z++) {
                    String id = sample.at(x, y, z);
                    cell[x][y][z] = id;
                    // Air is stored in the grid but never counted, so it never takes a letter.
                    if (!isAir(id)) {
                        counts.merge(id, 1, Integer::sum);
                    }
                }
            }
        }

        // Most common first, ties by id, so the letters go to the materials
        // that fill the most cells.
        List<String> order = new ArrayList<>(counts.keySet());
        // Counts are compared by value; != on the Integer objects would compare identity for
        // counts above 127.
        order.sort((a, b) -> counts.get(b).intValue() != counts.get(a).intValue()
                ? counts.get(b) - counts.get(a)
                : a.compareTo(b));
        Map<String, Character> letter = new HashMap<>();
        Map<String, String> legend = new LinkedHashMap<>();
        int overflow = 0;
        for (int i = 0; i < order.size(); i++) {
            // The first 62 materials get letters in rank order, so 'a' is always the most common.
            if (i < LETTERS.length()) {
                letter.put(order.get(i), LETTERS.charAt(i));
                legend.put(String.valueOf(LETTERS.charAt(i)), order.get(i));
            } else {
                // This counts cells, not materials, so it equals the number of '#' in all the
                // layers.
                overflow += counts.get(order.get(i));
            }
        }

        List<Layer> layers = new ArrayList<>();
        switch (axis) {
            case X -> {
                for (int x = 0; x < sx; x++) {
                    List<String> rows = new ArrayList<>();
                    // Rows go top-down, so the first row of each layer is the highest y.
                    for (int y = sy - 1; y >= 0; y--) {          // Y up
                        StringBuilder row = new StringBuilder();
                        for (int z = 0; z < sz; z++) {           // +Z to the right
                            row.append(symbol(cell[x][y][z], letter));
                        }
                        rows.add(row.toString());
                    }
                    layers.add(new Layer(x, rows));
                }
            }
            case Y -> {
                // Plan layers go bottom-up: layer 0 is y = 0, and its first row is the north edge,
                // z = 0.
                for (int y = 0; y < sy; y++) {
                    List<String> rows = new ArrayList<>();
                    for (int z = 0; z < sz; z++) {               // +Z is south
                        StringBuilder row = new StringBuilder();
                        for (int x = 0; x < sx; x++) {           // +X is east
                            row.append(symbol(cell[x][y][z], letter));
                        }
                        rows.add(row.toString());
                    }
                    layers.add(new Layer(y, rows));
                }
            }
            case Z -> {
                for (int z = 0; z < sz; z++) {
                    List<String> rows = new ArrayList<>();
                    for (int y = sy - 1; y >= 0; y--) {          // Y up
                        StringBuilder row = new StringBuilder();
                        for (int x = 0; x < sx; x++) {           // X east
                            row.append(symbol(cell[x][y][z], letter));
                        }
                        rows.add(row.toString());
                    }
                    layers.add(new Layer(z, rows));
                }
            }
        }
        return new Result(List.copyOf(layers), legend, overflow);
    }

    /** Missing blocks and every kind of air count as empty. */
    private static boolean isAir(String id) {
        return id == null
                || id.equals("air")
                || id.equals("cave_air")
                || id.equals("void_air");
    }

    private static char symbol(String id, Map<String, Character> letter) {
        if (isAir(id)) {
            return '.';
        }
        Character mapped = letter.get(id);
        // Only materials past the last letter have none; they draw as '#'.
        return mapped == null ? '#' : mapped;
    }
}
