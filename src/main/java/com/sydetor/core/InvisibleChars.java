/*
 * Treats a code point as invisible when its Unicode general category is format, private use,
 * unassigned or surrogate, or when it lies in one of the two variation selector ranges. Strings
 * are filtered with that test, and EditBuffer applies the same test to typed and pasted input.
 */
package com.sydetor.core;

/**
 * Détection et suppression des caractères invisibles, privés ou non attribués.
 */
public final class InvisibleChars {

    private InvisibleChars() {
    }

    public static boolean isInvisible(int codePoint) {
        int type = Character.getType(codePoint);
        return type == Character.FORMAT
                || type == Character.PRIVATE_USE
                || type == Character.UNASSIGNED
                || type == Character.SURROGATE
                || (codePoint >= 0xFE00 && codePoint <= 0xFE0F)
                || (codePoint >= 0xE0100 && codePoint <= 0xE01EF);
    }

    public static boolean containsInvisible(String text) {
        return text != null && text.codePoints().anyMatch(InvisibleChars::isInvisible);
    }

    /**
     * Null gives an empty string. Text with no invisible code point is returned as the same
     * instance, skipping the copy.
     */
    public static String stripInvisible(String text) {
        if (text == null) {
            return "";
        }
        if (!containsInvisible(text)) {
            return text;
        }
        StringBuilder builder = new StringBuilder(text.length());
        text.codePoints()
                .filter(codePoint -> !isInvisible(codePoint))
                .forEach(builder::appendCodePoint);
        return builder.toString();
    }
}
