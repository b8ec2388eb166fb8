package com.sydetor.core.i18n;

import java.util.List;

/**
 * The mod's translations: the catalog shipped in the jar, looked up in the active language. The
 * active language follows the player's choice, then the game's language, then the system's.
 */
public final class I18n {

    private static final Catalog CATALOG = Catalog.fromResources();
    private static LanguageChoice choice = LanguageChoice.DEFAULT;
    private static String gameCode = "en_us";
    private static List<String> systemLanguages = List.of();
    /**
     * Volatile because t, plural and number read it without the lock that apply and gameLanguage
     * hold while writing it.
     */
    private static volatile Language active = Language.ENGLISH;

    private I18n() {
    }

    public static String t(String key, Object... args) {
        return CATALOG.t(active, key, args);
    }

    public static String plural(String key, long n, Object... args) {
        return CATALOG.plural(active, key, n, args);
    }

    public static String number(long n) {
        return active.number(n);
    }

    public static Catalog catalog() {
        return CATALOG;
    }

    public static Language active() {
        return active;
    }

    /** The player's language setting changed. */
    public static synchronized void apply(LanguageChoice c) {
        choice = c;
        resolve();
    }

    /** The game's language changed, or was read for the first time. */
    public static synchronized void gameLanguage(String minecraftCode, List<String> system) {
        gameCode = minecraftCode;
        // Copied, so a later change to the caller's list cannot change how the language resolves.
        systemLanguages = List.copyOf(system);
        resolve();
    }

    /**
     * Callers hold the class lock, so choice, gameCode and systemLanguages are always read
     * together as one consistent set.
     */
    private static void resolve() {
        active = choice.resolve(gameCode, systemLanguages);
    }
}
