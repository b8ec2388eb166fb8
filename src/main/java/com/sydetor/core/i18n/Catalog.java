package com.sydetor.core.i18n;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Loads the shipped translations and answers lookups, falling back to English
 * and then to the key itself when a translation is missing.
 */
public final class Catalog {

    /**
     * Resources are looked up from the jar root, so the leading slash matters: without it the path
     * resolves relative to this package.
     */
    private static final String DIR = "/assets/sydetor/i18n/";

    private final Map<Language, Map<String, String>> bundles;

    public Catalog(Map<Language, Map<String, String>> bundles) {
        // The copy is unmodifiable, so later changes to the caller's map never reach the catalog;
        // the inner bundles are held as given.
        this.bundles = Map.copyOf(bundles);
    }

    /** Read the catalog shipped in this mod’s jar; a missing file simply has no entries. */
    public static Catalog fromResources() {
        var all = new java.util.HashMap<Language, Map<String, String>>();
        // Every language gets an entry, possibly empty, so lookups never meet an absent bundle
        // from this path.
        for (var l : Language.values()) all.put(l, read(l));
        return new Catalog(all);
    }

    private static Map<String, String> read(Language language) {
        Properties p = new Properties();
        try (InputStream in = Catalog.class.getResourceAsStream(DIR + language.code() + ".properties")) {
            // Properties files default to ISO-8859-1; reading through a UTF-8 reader keeps
            // accented text such as "Français" intact.
            if (in != null) p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException | IllegalArgumentException ignored) {
            return Map.of();
        }
        var out = new java.util.HashMap<String, String>();
        for (String name : p.stringPropertyNames()) out.put(name, p.getProperty(name));
        return out;
    }

    /** Keys present in a language’s bundle. */
    public Set<String> keys(Language language) {
        return bundles.getOrDefault(language, Map.of()).keySet();
    }

    /**
     * Null when the key is absent; no English fallback here, unlike t and plural.
     */
    public String raw(Language language, String key) {
        return bundles.getOrDefault(language, Map.of()).get(key);
    }

    /**
     * The translation for {@code key} in {@code language}. A missing key falls
     * back to English, and a key missing from English too comes back as the key
     * itself, so a typo is still readable wherever it appears.
     */
    public String t(Language language, String key, Object... args) {
        return fill(lookup(language, key), args, null);
    }

    /**
     * A count translation: the stored value is {@code singular|plural}, or is
     * one string used for every count. The right side is chosen by
     * {@link Language#isSingular}, and {@code {n}} is filled in with the count
     * grouped by {@link Language#number}. Other placeholders take the trailing
     * {@code args} indexed from 0, as in {@link #t}.
     */
    public String plural(Language language, String key, long n, Object... args) {
        String value = lookup(language, key);
        // Only the first bar splits, so "a|b|c" gives singular "a" and plural "b|c".
        int bar = value.indexOf('|');
        String form = bar < 0 ? value
                : (language.isSingular(n) ? value.substring(0, bar) : value.substring(bar + 1));
        // The count is formatted per language before filling, e.g. 1234 in French becomes "1 234".
        return fill(form, args, language.number(n));
    }

    /** The language’s value, else English’s, else the key itself. */
    private String lookup(Language language, String key) {
        String value = raw(language, key);
        if (value == null) value = raw(Language.ENGLISH, key);
        return value == null ? key : value;
    }

    /**
     * Replace {@code {n}} with {@code count} and the digit placeholders
     * {@code {0}}, {@code {1}} … with the arguments. Anything else in braces is
     * left alone, so a stray brace never eats the text after it.
     */
    private static String fill(String text, Object[] args, String count) {
        // Fast path: with no brace the text is returned as is, and args are ignored.
        if (text.indexOf('{') < 0) return text;
        var out = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '{') {
                // The search starts at the brace itself, so end is either -1 or greater than i; an
                // unclosed brace is copied literally.
                int end = text.indexOf('}', i);
                if (end > i) {
                    String name = text.substring(i + 1, end);
                    // Outside plural the count is null, so "{n}" stays as written in t.
                    if (name.equals("n") && count != null) {
                        out.append(count);
                        i = end;
                        continue;
                    }
                    // An out-of-range index such as "{5}" with two args is left in place rather
                    // than throwing.
                    if (!name.isEmpty() && name.chars().allMatch(Character::isDigit)) {
                        // A digit run too long for an int makes parseInt throw
                        // NumberFormatException.
                        int index = Integer.parseInt(name);
                        if (index < args.length) {
                            out.append(args[index]);
                            i = end;
                            continue;
                        }
                    }
                }
            }
            out.append(c);
        }
        return out.toString();
    }
}
