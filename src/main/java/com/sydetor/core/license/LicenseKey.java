package com.sydetor.core.license;

import java.util.Optional;
import java.util.regex.Pattern;

/**
 * The shape of a SydeTor licence key.
 *
 * <p>Keys are minted and compared by the licence server, so this file is a convenience, not a
 * security boundary — an invented key that "looks right" activates nothing. It lets a typo be
 * caught before a request is spent, and lets outgoing text be checked for complete keys.
 */
public final class LicenseKey {

    /** Crockford-style alphabet: no 0/O/1/I/L to misread. */
    private static final String ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private static final String PREFIX = "CRAFT";
    /**
     * "CRAFT" followed by four groups of four alphabet characters, each preceded by a dash or one
     * whitespace character; "CRAFT-ABCD-EFGH-JKMN-PQRS" matches.
     */
    private static final String GROUPS = PREFIX + "(?:[-\\s][A-HJ-NP-Z2-9]{4}){4}";

    /** a complete key — anchored both ends, so it matches neither shorter prefixes nor longer runs */
    private static final Pattern TYPED = Pattern.compile("^" + GROUPS + "$", Pattern.CASE_INSENSITIVE);

    /** a complete key appearing anywhere inside a message */
    private static final Pattern INSIDE = Pattern.compile(GROUPS, Pattern.CASE_INSENSITIVE);

    private LicenseKey() {}

    /**
     * Whether {@code message}, ignoring surrounding whitespace, is exactly one complete key with
     * dash or whitespace separators.
     */
    public static boolean isTyped(String message) {
        // Null is never a key; surrounding whitespace is trimmed before the anchored match.
        return message != null && TYPED.matcher(message.strip()).matches();
    }

    /**
     * Every complete key inside {@code text}, replaced with a fixed mark. Used on outgoing text
     * so no message carries a whole key.
     */
    public static String redact(String text) {
        // Null becomes "", so callers can always send the result.
        return text == null ? "" : INSIDE.matcher(text).replaceAll("CRAFT-····-····-····-····");
    }

    /** The canonical {@code CRAFT-XXXX-XXXX-XXXX-XXXX} form of {@code raw}, or empty if not a key. */
    public static Optional<String> parse(String raw) {
        if (raw == null) return Optional.empty();
        // ASCII letters and digits are kept, ASCII punctuation and any whitespace are skipped;
        // any other non-ASCII character rejects the whole input.
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (Character.isLetterOrDigit(c)) {
                if (c > 127) return Optional.empty();
                // Upper-casing here lets "craft-abcd-…" parse to the canonical form.
                body.append(Character.toUpperCase(c));
            } else if (c > 127 && !Character.isWhitespace(c)) {
                // A non-ASCII lookalike would otherwise be silently dropped, joining two slots
                // into a different-but-valid-looking key.
                return Optional.empty();
            }
        }
        String s = body.toString();
        // 5 prefix characters plus 16 body characters gives 21; any other length is not a key.
        if (s.length() != PREFIX.length() + 16 || !s.startsWith(PREFIX)) return Optional.empty();
        String rest = s.substring(PREFIX.length());
        for (int i = 0; i < rest.length(); i++) {
            // Letters outside the alphabet (I, L, O, 0, 1) reject the key instead of being mapped.
            if (ALPHABET.indexOf(rest.charAt(i)) < 0) return Optional.empty();
        }
        return Optional.of(PREFIX + "-" + rest.substring(0, 4) + "-" + rest.substring(4, 8) + "-"
                + rest.substring(8, 12) + "-" + rest.substring(12));
    }

    /** The last four characters — enough for a buyer to recognise their own key, never enough to spend it. */
    public static String hint(String key) {
        // Only a string that parses gets a hint; anything else yields "".
        return key == null || key.length() < 4 || parse(key).isEmpty() ? "" : key.substring(key.length() - 4);
    }

    /**
     * The mask keeps only the last four characters, e.g. "CRAFT-····-····-····-PQRS"; a non-key
     * gives "".
     */
    public static String masked(String key) {
        return parse(key).map(k -> "CRAFT-····-····-····-" + hint(k)).orElse("");
    }
}
