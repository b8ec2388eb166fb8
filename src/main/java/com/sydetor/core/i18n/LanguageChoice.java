package com.sydetor.core.i18n;

import com.sydetor.core.ui.Fold;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * What the language setting stores, and the place the setting is read back out of.
 *
 * <p>The config file is a document people are supposed to open and read, so a
 * missing value has to mean something at first sight. Writing the sentinel
 * {@code auto} reads correctly; writing {@code null} reads like a mistake. The
 * setting also accepts a language spelt out in full, lower-case or in capitals,
 * the way somebody types it, rather than demanding a two-letter code.</p>
 */
public enum LanguageChoice {

    /** Ride along with Minecraft, falling back to the operating system. */
    AUTO("auto", null, "automatique", "automatic", "automatico", "automatisch", "default"),
    FRENCH("fr", Language.FRENCH, "francais", "french", "francese", "frances", "franzosisch", "franzoesisch"),
    ENGLISH("en", Language.ENGLISH, "english", "anglais", "ingles", "englisch"),
    SPANISH("es", Language.SPANISH, "espanol", "spanish", "espagnol", "spanisch"),
    GERMAN("de", Language.GERMAN, "deutsch", "german", "allemand", "aleman");

    /** Written on an install that has never been asked. */
    public static final LanguageChoice DEFAULT = AUTO;

    private final String key;
    private final Language language;
    private final String[] aliases;

    LanguageChoice(String key, Language language, String... aliases) {
        this.key = key;
        this.language = language;
        this.aliases = aliases;
    }

    /** The stored sentinel for this choice. */
    public String key() {
        return key;
    }

    /** The pinned language, or empty when this choice follows the game. */
    public Optional<Language> language() {
        return Optional.ofNullable(language);
    }

    /**
     * Read a stored value, tolerating how it was typed: {@code "fr_fr"} is a
     * Minecraft language code, {@code "Français"} is a name, and something
     * unrecognised is no answer at all, which is different from {@link #AUTO}
     * and worth keeping apart.
     */
    public static Optional<LanguageChoice> parse(String text) {
        // The setting is folded into one comparison key before matching; an empty result means
        // there was nothing usable.
        String k = com.sydetor.core.ui.Fold.key(text);
        if (k.isEmpty()) return Optional.empty();
        for (var c : values()) {
            // Values are scanned in declaration order, so the first choice whose key or alias
            // matches wins.
            if (c.key.equals(k)) return Optional.of(c);
            for (String alias : c.aliases) {
                if (alias.equals(k)) return Optional.of(c);
            }
        }
        // A language tag with a region, such as "fr-FR" or "de_de", matched by its language part.
        if (text.strip().matches("[A-Za-z]{2,3}[-_][A-Za-z0-9]+")) {
            // fromCode only knows the shipped languages, so "it-IT" still comes back empty.
            return Language.fromCode(text).map(LanguageChoice::of);
        }
        return Optional.empty();
    }

    private static LanguageChoice of(Language language) {
        for (var c : values()) {
            if (c.language == language) return c;
        }
        // Every Language has a matching choice, so this is only reached if the two enums drift
        // apart.
        throw new IllegalStateException("no choice for " + language);
    }

    /**
     * The language to use: this choice when the player pinned one, otherwise
     * Minecraft's language unless it is English, then the first of the
     * operating system's languages the assistant ships, and English when none
     * of them is.
     */
    public Language resolve(String minecraftCode, List<String> systemLanguages) {
        if (language != null) return language;
        Optional<Language> game = Language.fromCode(minecraftCode);
        // English from the game is not final: a Minecraft left at its default English still lets
        // the OS language through.
        if (game.isPresent() && game.get() != Language.ENGLISH) return game.get();
        if (systemLanguages != null) {
            // The first entry naming a shipped language wins; unknown codes are skipped rather
            // than ending the search.
            for (String code : systemLanguages) {
                Optional<Language> os = Language.fromCode(code);
                if (os.isPresent()) return os.get();
            }
        }
        return Language.ENGLISH;
    }

    /**
     * Thin adapter for a JVM's default {@link java.util.Locale}, so a caller
     * asking on its own behalf stays a one-liner.
     */
    public Language resolve(String minecraftCode, java.util.Locale system) {
        // Only the language part of the locale is passed on; its region is dropped.
        return resolve(minecraftCode, system == null ? java.util.List.of() : List.of(system.getLanguage()));
    }
}
