package com.sydetor.core.templates;

import com.sydetor.core.i18n.I18n;
import com.sydetor.core.ui.Fold;

import java.util.ArrayList;
import java.util.List;

/**
 * The "what next?" suggestions offered after a run, each a localised label and the prompt it stands for.
 */
public final class FollowUps {
    public record Suggestion(String label, String prompt) {
    }

    /**
     * One follow-up idea. {@code alreadyAsked} holds {@link Fold}ed keywords: a keyword ending in {@code *}
     * is a stem, any other matches a word that starts with it and has at most three more letters, so
     * {@code "lumiere"} also recognises "lumieres".
     */
    private record Idea(String id, String[] alreadyAsked) {
    }

    /** Number of suggestions returned at once. */
    private static final int MAX = 3;

    /** Every idea with the keywords (French, English, Spanish, German) that show it was already asked for. */
    private static final List<Idea> POOL = List.of(
            idea("light", "eclairage", "lumiere", "lanterne", "torche",
                    "lighting", "light", "lantern", "torch",
                    "iluminacion", "luz", "linterna", "farol", "antorcha",
                    "beleuchtung", "licht", "laterne", "fackel"),
            idea("furnish", "interieur", "meuble", "amenage",
                    "interior", "furnish", "furniture",
                    "mobiliario", "amuebla*",
                    "innenraum", "einricht*", "mobel"),
            idea("garden", "jardin", "arbre", "chemin", "fleur",
                    "garden", "tree", "path", "flower",
                    "arbol", "camino", "flor",
                    "garten", "baum", "weg", "blume"),
            idea("details", "detail", "moulure", "texture",
                    "moulding", "detalle", "textura", "verzierung"),
            idea("night", "nocturne", "nuit", "lampadaire",
                    "night", "nocturn", "noche", "farola",
                    "nacht", "laterne"),
            idea("extend", "agrandi*", "aile", "extension",
                    "enlarge*", "wing", "extend*", "ampli*",
                    "ala", "erweiter*", "flugel", "anbau"),
            idea("water", "eau", "etang", "bassin", "pont",
                    "water", "pond", "basin", "bridge",
                    "agua", "estanque", "puente",
                    "wasser", "teich", "brucke"));

    private FollowUps() {
    }

    /** A keyword ending in {@code *} is a stem, the rest is a word plus up to three trailing letters. */
    static boolean matches(String word, String keyword) {
        if (keyword.endsWith("*")) {
            // Stem keywords match any word with this prefix regardless of length, so "extend*"
            // recognises "extending" and "extensions".
            return word.startsWith(keyword.substring(0, keyword.length() - 1));
        }
        // A plain keyword allows at most three extra letters: "light" matches "lights" and
        // "lighting" (3 extra) but not "lightning" (4 extra).
        return word.startsWith(keyword) && word.length() - keyword.length() <= 3;
    }

    private static Idea idea(String id, String... alreadyAsked) {
        return new Idea(id, alreadyAsked);
    }

    private static Suggestion suggestion(Idea idea) {
        return new Suggestion(I18n.t("followup." + idea.id() + ".label"),
                I18n.t("followup." + idea.id() + ".prompt"));
    }

    /**
     * The {@value #MAX} suggestions to offer after the run described by {@code lastPrompt}, preferring
     * those the prompt did not already ask for.
     *
     * @param seed rotation of the pool, deciding which ideas come first
     */
    public static List<Suggestion> after(String lastPrompt, int seed) {
        // Splitting the folded prompt on non-alphanumerics turns "l'eclairage, svp" into the words
        // "l", "eclairage" and "svp".
        String[] words = Fold.text(lastPrompt).split("[^a-z0-9]+");
        List<Suggestion> fresh = new ArrayList<>();
        List<Suggestion> every = new ArrayList<>();
        int n = POOL.size();
        // floorMod keeps the start index in range for a negative seed too: with 7 ideas, a seed of
        // -1 starts at index 6.
        int start = Math.floorMod(seed, n);
        for (int i = 0; i < n; i++) {
            // The pool is walked once from the start index and wraps, so every idea appears
            // exactly once in rotated order.
            Idea idea = POOL.get((start + i) % n);
            Suggestion s = suggestion(idea);
            every.add(s);
            // One matching word is enough to mark the idea as already asked; the breaks stop both
            // loops at the first hit.
            boolean covered = false;
            for (String keyword : idea.alreadyAsked()) {
                for (String word : words) {
                    if (matches(word, keyword)) {
                        covered = true;
                        break;
                    }
                }
                if (covered) {
                    break;
                }
            }
            if (!covered) {
                fresh.add(s);
            }
        }
        // Too few fresh ideas: fall back to the whole rotated pool.
        List<Suggestion> source = fresh.size() >= MAX ? fresh : every;
        // This relies on the pool holding at least MAX ideas; the every list always has the full
        // pool size.
        return List.copyOf(source.subList(0, MAX));
    }
}
