package com.sydetor.core.i18n;

import java.util.Locale;
import java.util.Optional;

/**
 * A language SydeTor ships its own words for.
 *
 * <p>This is separate from Minecraft’s list: any other Minecraft language
 * falls back to English.</p>
 */
public enum Language {

    /**
     * The separator is a plain space, so a grouped number may wrap across lines.
     */
    FRENCH("fr", "Français", " ", true),
    ENGLISH("en", "English", ",", false),
    SPANISH("es", "Español", ".", false),
    GERMAN("de", "Deutsch", ".", false);

    private final String code;
    private final String nativeName;
    private final String groupSeparator;
    private final boolean zeroIsSingular;

    Language(String code, String nativeName, String groupSeparator, boolean zeroIsSingular) {
        this.code = code;
        this.nativeName = nativeName;
        this.groupSeparator = groupSeparator;
        this.zeroIsSingular = zeroIsSingular;
    }

    /** Two-letter code, also the name of the catalog file on disk. */
    public String code() {
        return code;
    }

    /** The language’s own name. */
    public String nativeName() {
        return nativeName;
    }

    public Locale locale() {
        return Locale.of(code);
    }

    /**
     * True when {@code count} should take the singular form. Every language
     * uses it for exactly one; French also uses it for zero, so “0 bloc” stays
     * singular. English, Spanish and German count zero as plural.
     */
    public boolean isSingular(long count) {
        // Negative counts are never singular, so -1 takes the plural form.
        return count == 1 || (zeroIsSingular && count == 0);
    }

    /**
     * Group a whole number the way the language writes it: “1 234 567” in
     * French, “1,234,567” in English.
     */
    public String number(long n) {
        // Math.abs(Long.MIN_VALUE) stays negative, so that value's digit string already carries a
        // minus and gets a second one below.
        String digits = Long.toString(Math.abs(n));
        var out = new StringBuilder(digits.length() + digits.length() / 3 + 1);
        if (n < 0) out.append('-');
        // lead is the length of the first group: 1234567 has 7 digits, lead 1, giving 1,234,567;
        // for 123456 lead is 0 and the first separator falls at i = 3.
        int lead = digits.length() % 3;
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && (i - lead) % 3 == 0) out.append(groupSeparator);
            out.append(digits.charAt(i));
        }
        return out.toString();
    }

    /** Match the primary tag of a Minecraft language code (“fr_fr” -> FRENCH). */
    public static Optional<Language> fromCode(String minecraftCode) {
        if (minecraftCode == null) return Optional.empty();
        String c = minecraftCode.strip().toLowerCase(java.util.Locale.ROOT);
        // An underscore wins over a hyphen when both occur, whichever comes first.
        int cut = c.indexOf('_') >= 0 ? c.indexOf('_') : c.indexOf('-');
        String language = cut < 0 ? c : c.substring(0, cut);
        for (var l : values()) {
            if (l.code.equals(language)) return Optional.of(l);
        }
        return Optional.empty();
    }
}
