/*
 * Builds text for comparison. normalize strips, lowercases in the root locale, expands œ and æ,
 * and removes combining marks after NFD decomposition. toSearchKey then keeps only ASCII letters
 * and digits, so " Œuvre Été! " becomes "oeuvreete".
 */
package com.sydetor.core;

import java.text.Normalizer;
import java.util.Locale;

/**
 * Normalisation de texte : minuscules, ligatures développées et diacritiques retirés.
 */
public final class TextNormalizer {

    private TextNormalizer() {
    }

    public static String normalize(String text) {
        if (text == null) {
            return "";
        }
        // The ligatures are replaced after lowercasing, so the uppercase forms are covered too.
        String lower = text.strip().toLowerCase(Locale.ROOT)
                .replace("œ", "oe")
                .replace("æ", "ae");
        String decomposed = Normalizer.normalize(lower, Normalizer.Form.NFD);
        return decomposed.replaceAll("\\p{M}+", "");
    }

    public static String toSearchKey(String text) {
        return normalize(text).replaceAll("[^a-z0-9]", "");
    }
}
