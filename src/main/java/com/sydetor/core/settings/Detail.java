package com.sydetor.core.settings;

import com.sydetor.core.i18n.I18n;
import com.sydetor.core.i18n.Language;
import com.sydetor.core.ui.Fold;

import java.util.Optional;

/**
 * The generation detail scale: fast, detailed, then masterpiece ({@code CHEF_D_OEUVRE}), each mapped to an
 * effort level.
 */
public enum Detail {

    /** Fast: low effort. */
    RAPIDE("rapide", "low", "rapide", "fast", "quick", "vite", "rapido", "schnell"),
    /** Detailed: medium effort. */
    DETAILLE("detaille", "medium", "detaille", "detail", "detailed", "detallado", "detailliert", "ausfuhrlich"),
    /** Masterpiece: high effort. */
    CHEF_D_OEUVRE("chef", "high", "chef", "chefdoeuvre", "masterpiece", "art", "oeuvre", "obramaestra", "obra", "meisterwerk", "meister");

    /** Default: masterpiece-grade. */
    public static final Detail DEFAULT = CHEF_D_OEUVRE;

    private final String key;
    private final String effort;
    /** Accepted names and aliases across languages, in folded form. */
    private final String[] aliases;

    Detail(String key, String effort, String... aliases) {
        this.key = key;
        this.effort = effort;
        this.aliases = aliases;
    }

    /** Stable persistence key: {@code rapide}, {@code detaille} or {@code chef}. */
    public String key() {
        return key;
    }

    /** Localized name from {@code detail.<key>}. */
    public String label() {
        return I18n.t("detail." + key);
    }

    /** Localized name in one language, for input parsing across languages. */
    private String label(Language language) {
        return I18n.catalog().t(language, "detail." + key);
    }

    /** The effort level this detail maps to. */
    public String effort() {
        return effort;
    }

    /** The next detail level in the cycle. */
    public Detail next() {
        Detail[] all = values();
        // Wraps around: RAPIDE → DETAILLE → CHEF_D_OEUVRE → RAPIDE, following declaration order,
        // so reordering constants changes the cycle.
        return all[(ordinal() + 1) % all.length];
    }

    /**
     * Resolve user input leniently: canonical key, localized label (all languages) or alias,
     * matched on the folded form, so a typed {@code détaillé} answers like {@code detaille}.
     */
    public static Optional<Detail> parse(String text) {
        // Input is folded once; an empty fold (blank input) answers empty before any label
        // lookups.
        String k = Fold.key(text);
        if (k.isEmpty()) return Optional.empty();
        // Constants are tried in declaration order; if two constants shared an alias or label, the
        // earlier one wins.
        for (Detail d : values()) {
            // The key is folded too, so it compares on the same form as the input.
            if (Fold.key(d.key).equals(k)) return Optional.of(d);
            for (Language language : Language.values()) {
                // Labels of every language are tried, so a value typed in one language still
                // parses after switching to another.
                if (Fold.key(d.label(language)).equals(k)) return Optional.of(d);
            }
            // Aliases are compared unfolded, so they must already be written in folded form for a
            // match.
            for (String alias : d.aliases) {
                if (alias.equals(k)) return Optional.of(d);
            }
        }
        return Optional.empty();
    }
}
