/*
 * Turns tool names into translated labels through I18n, and reads a changed-block count from tool
 * output text. After TOOL_PREFIX is removed, a bare name listed in KNOWN_TOOLS uses the key
 * "tool.<name>"; any other name uses "tool.other" with the name as argument.
 */
package com.sydetor.core;

import com.sydetor.core.i18n.I18n;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Correspondance entre noms d'outils MCP et libellés traduits, plus lecture du nombre de blocs modifiés.
 */
public final class ToolNames {

    private static final String TOOL_PREFIX = "mcp__sydetor__";

    public static final List<String> KNOWN_TOOLS = List.of(
            "player_info", "survey_terrain", "find_block", "inspect_area", "fill", "place_blocks",
            "shape", "replace", "clone", "flatten", "batch", "run_command", "undo", "roof", "stairs",
            "arch", "tree", "scatter", "map_area", "locate");

    /**
     * Multiline mode: matches a whole line such as "Changed blocks: 42." with optional trailing
     * whitespace. Only the first match is used.
     */
    private static final Pattern CHANGED_BLOCKS_PATTERN =
            Pattern.compile("(?m)^Changed blocks: (\\d+)\\.\\s*$");

    private ToolNames() {
    }

    public static String parseChangedBlocks(String text) {
        if (text == null) {
            return "";
        }
        Matcher matcher = CHANGED_BLOCKS_PATTERN.matcher(text);
        if (!matcher.find()) {
            return "";
        }
        // A digit run beyond the long range makes Long.parseLong throw NumberFormatException.
        return I18n.plural("count.blocks", Long.parseLong(matcher.group(1)));
    }

    public static String describeTool(String name) {
        // A null or blank name falls back to "tool.unnamed".
        if (name == null || name.isBlank()) {
            return I18n.t("tool.unnamed");
        }
        String bare = name.startsWith(TOOL_PREFIX) ? name.substring(TOOL_PREFIX.length()) : name;
        return KNOWN_TOOLS.contains(bare)
                ? I18n.t("tool." + bare)
                : I18n.t("tool.other", bare);
    }
}
