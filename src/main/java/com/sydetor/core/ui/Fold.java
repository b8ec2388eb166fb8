package com.sydetor.core.ui;

import java.text.Normalizer;
import java.util.Locale;

/**
 * Text folding for human input: case and accents are removed, so "È" and "e" compare equal.
 *
 * <p>Lowercasing uses {@link Locale#ROOT} so the result does not depend on the default locale; the
 * combining marks exposed by NFD decomposition are then stripped.
 */
public final class Fold {

    private Fold() {
    }

    /** Lowercased, de-accented, trimmed; {@code null} folds to the empty string. */
    public static String text(String s) {
        if (s == null) {
            return "";
        }
        // "œ"/"æ" do not NFD-decompose, so they are spelled out here.
        String folded = s.strip().toLowerCase(Locale.ROOT)
                .replace("œ", "oe").replace("æ", "ae");
        // NFD splits "é" into "e" plus a combining accent; removing \p{M} leaves "e".
        return Normalizer.normalize(folded, Normalizer.Form.NFD).replaceAll("\\p{M}+", "");
    }

    /** {@link #text} with everything but letters and digits removed: an identifier shape. */
    public static String key(String s) {
        // Keeps only ASCII letters and digits after folding, so "Tour-Mage" becomes "tourmage".
        return text(s).replaceAll("[^a-z0-9]", "");
    }
}
