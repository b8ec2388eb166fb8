/*
 * Converts a subset of markdown to plain text through a fixed sequence of regex replacements.
 * Links become their label, heading markers are dropped, and bullet markers become "• " with their
 * indentation kept. Bold, inline code and single-star italics keep only their content, and
 * leftover "**" is removed. The bounded quantifiers mean longer spans are left unconverted.
 */
package com.sydetor.core.ui;

import java.util.regex.Pattern;

/**
 * Nettoyage léger du markdown en texte brut.
 */
public final class Markdown {

    private static final Pattern LINK = Pattern.compile("\\[([^\\]\\n]{1,300})]\\([^)\\n]{0,500}\\)");
    private static final Pattern HEADING = Pattern.compile("(?m)^[ \\t]{0,3}#{1,6}[ \\t]+");
    private static final Pattern BULLET = Pattern.compile("(?m)^([ \\t]*)[-*+][ \\t]+");
    private static final Pattern BOLD_STAR = Pattern.compile("\\*\\*(.{1,300}?)\\*\\*");
    private static final Pattern BOLD_UNDER = Pattern.compile("__(.{1,300}?)__");
    private static final Pattern CODE = Pattern.compile("`([^`\\n]{1,500})`");
    /**
     * The lookarounds reject a star next to another star or a word char, and a space just inside
     * the markers, so "2*3*4" and "a * b" stay untouched.
     */
    private static final Pattern ITALIC =
            Pattern.compile("(?<![*\\w])\\*(?!\\s)(.{1,300}?)(?<!\\s)\\*(?![*\\w])");

    private Markdown() {
    }

    public static String plain(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        String result = LINK.matcher(text).replaceAll("$1");
        result = HEADING.matcher(result).replaceAll("");
        result = BULLET.matcher(result).replaceAll("$1•\u0020");
        // Bold runs before italic, so "**x**" is not read as two single-star spans.
        result = BOLD_STAR.matcher(result).replaceAll("$1");
        result = BOLD_UNDER.matcher(result).replaceAll("$1");
        result = CODE.matcher(result).replaceAll("$1");
        result = ITALIC.matcher(result).replaceAll("$1");
        // Removes double stars left over from unmatched or over-long bold.
        return result.replace("**", "");
    }
}
