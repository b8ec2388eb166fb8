package com.sydetor.core.commands;

import java.util.Locale;
import java.util.Set;

/**
 * Refuses commands whose root word is denied, and denied words reached through an execute
 * {@code run} ({@code execute ... run stop}).
 */
public final class CommandGuard {
    /** Server administration commands and block-changing commands, refused in every position. */
    private static final Set<String> DENIED = Set.of(
            "stop", "op", "deop", "ban", "ban-ip", "banlist", "pardon", "pardon-ip", "kick",
            "whitelist", "save-all", "save-on", "save-off", "reload", "datapack", "publish",
            "perf", "debug", "setidletimeout", "transfer", "unpublish",
            "fill", "setblock", "clone", "place", "fillbiome", "forceload",
            "kill", "clear", "tick", "function");

    /**
     * A subset of DENIED: these words get the block-tool hint; the other denied words get an empty
     * hint.
     */
    private static final Set<String> BLOCK_EDITS = Set.of("fill", "setblock", "clone", "place", "fillbiome");

    private CommandGuard() {
    }

    /** Strips a leading slash and surrounding whitespace. */
    public static String normalize(String command) {
        if (command == null) {
            return "";
        }
        String s = command.strip();
        // Only one leading slash is removed, and the rest is stripped again so "/ stop" still
        // yields "stop".
        return s.startsWith("/") ? s.substring(1).strip() : s;
    }

    /**
     * The tools to use instead of a block-changing command, or empty for the other denied words.
     */
    public static String hint(String deniedWord) {
        return deniedWord != null && BLOCK_EDITS.contains(deniedWord)
                ? " Use the fill, place_blocks, shape, replace and clone tools to edit blocks: they respect the block limit and can be undone."
                : "";
    }

    /**
     * The denied word the command reaches, or {@code null} if it is allowed: either the root literal
     * itself ({@code stop}) or the word it runs through an execute subcommand ({@code run stop}).
     */
    public static String denied(String command) {
        // Lowercased with the root locale so "STOP" and "Stop" match the lowercase deny list
        // whatever the default locale.
        String n = normalize(command).toLowerCase(Locale.ROOT);
        if (n.isEmpty()) {
            return null;
        }
        // Splitting on runs of whitespace means the first token is never empty, since the input
        // was stripped and is not empty.
        String[] tokens = n.split("\\s+");
        String root = literal(tokens[0]);
        if (DENIED.contains(root)) {
            return root;
        }
        // Checks every adjacent pair, so a denied word after any "run" is caught, including nested
        // execute chains; a denied word elsewhere in the arguments is allowed.
        for (int i = 0; i + 1 < tokens.length; i++) {
            String next = literal(tokens[i + 1]);
            if (literal(tokens[i]).equals("run") && DENIED.contains(next)) {
                return next;
            }
        }
        return null;
    }

    /** The command word without its {@code minecraft:} namespace ({@code minecraft:stop} is {@code stop}). */
    private static String literal(String token) {
        // Only the minecraft namespace is removed; any other namespace keeps the token unchanged
        // and it will not match the deny list.
        return token.startsWith("minecraft:") ? token.substring("minecraft:".length()) : token;
    }
}
