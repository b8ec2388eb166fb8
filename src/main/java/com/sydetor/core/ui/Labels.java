package com.sydetor.core.ui;

import com.sydetor.core.i18n.I18n;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Display labels for the panel. All strings are i18n keys; the tool vocabulary is the known SydeTor
 * tool set, anything else gets the generic {@code tool.other} label.
 */
public final class Labels {

    private Labels() {
    }

    /** A line holding only the changed-block marker and its count. */
    private static final Pattern CHANGED =
            Pattern.compile("(?m)^Changed blocks: (\\d+)\\.\\s*$");

    /**
     * The localised changed-block count from the first "Changed blocks: N." line of a tool result, or the
     * empty string if it reports none.
     */
    public static String blocks(String toolResult) {
        if (toolResult == null) {
            return "";
        }
        Matcher m = CHANGED.matcher(toolResult);
        if (!m.find()) {
            return "";
        }
        // The count is parsed as a long; a digit run too long for a long throws
        // NumberFormatException.
        return I18n.plural("count.blocks", Long.parseLong(m.group(1)));
    }

    /** Known tool names (without the MCP {@code mcp__sydetor__} prefix). */
    public static final java.util.List<String> KNOWN_TOOLS = java.util.List.of(
            "player_info", "survey_terrain", "find_block", "inspect_area", "fill", "place_blocks",
            "shape", "replace", "clone", "flatten", "batch", "run_command", "undo",
            "roof", "stairs", "arch", "tree", "scatter");

    private static final String PREFIX = "mcp__sydetor__";

    /** A player-facing label for a raw tool name, with the MCP prefix removed. */
    public static String tool(String name) {
        if (name == null || name.isBlank()) {
            return I18n.t("tool.unnamed");
        }
        // Only a leading prefix is removed, so the known-tool check sees the bare name.
        String n = name.startsWith(PREFIX) ? name.substring(PREFIX.length()) : name;
        if (KNOWN_TOOLS.contains(n)) {
            return I18n.t("tool." + n);
        }
        // An unknown name is passed to the generic label as its argument, so the player still sees
        // it.
        return I18n.t("tool.other", n);
    }
}
