package com.sydetor.core.geometry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Ranks block ids ({@code namespace:path}) against a typed query such as "oak stairs",
 * "copper" or "minecraft:chain".
 */
public final class BlockSearch {

    private BlockSearch() {
    }

    private record Hit(String id, int score) {
    }

    /**
     * The ids matching {@code query}, best first, at most {@code limit}; empty when none does.
     * Case is ignored and a space counts as an underscore. Best is the exact id, then ids
     * starting with the query, then ids containing it, then ids containing all its words;
     * shorter ids first within a rank, then alphabetical.
     */
    public static List<String> rank(List<String> ids, String query, int limit) {
        // Example: " Oak Stairs " becomes "oak_stairs".
        String q = query.strip().toLowerCase(Locale.ROOT).replace(' ', '_');
        // A query with a namespace is matched against whole ids, one without against the paths.
        boolean whole = q.contains(":");
        // Split on runs of underscores; a leading underscore yields an empty first word, which
        // allWords skips.
        String[] words = (whole ? q.substring(q.indexOf(':') + 1) : q).split("_+");
        List<Hit> hits = new ArrayList<>();
        for (String id : ids) {
            // An id without ':' is taken whole, since indexOf gives -1 and substring(0) is the
            // whole id.
            String text = whole ? id : id.substring(id.indexOf(':') + 1);
            // Example for query "stairs": "stairs" ranks 0, "stairs_x" 1, "oak_stairs" 2. An empty
            // query matches every id at rank 1.
            int score = text.equals(q) ? 0 : text.startsWith(q) ? 1 : text.contains(q) ? 2
                    : allWords(text, words) ? 3 : -1;
            if (score >= 0) {
                hits.add(new Hit(id, score));
            }
        }
        hits.sort(Comparator.comparingInt(Hit::score).thenComparingInt(h -> h.id().length())
                .thenComparing(Hit::id));
        List<String> out = new ArrayList<>();
        // A limit of zero or less yields an empty list.
        for (int i = 0; i < Math.min(limit, hits.size()); i++) {
            out.add(hits.get(i).id());
        }
        return out;
    }

    private static boolean allWords(String text, String[] words) {
        boolean any = false;
        for (String w : words) {
            if (!w.isEmpty()) {
                if (!text.contains(w)) {
                    return false;
                }
                any = true;
            }
        }
        // With no non-empty word, any stays false, so such a query never matches at rank 3.
        return any;
    }
}
