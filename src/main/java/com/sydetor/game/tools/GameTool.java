package com.sydetor.game.tools;

import com.sydetor.core.journal.LimitExceededException;
import com.sydetor.core.mcp.McpTool;
import com.sydetor.core.mcp.ToolResult;
import com.sydetor.game.SydeTorRuntime;
import com.sydetor.game.ToolException;
import com.sydetor.game.WorldSession;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Base of the game tools. Turns every failure into an error result:
 * {@link ToolException}s, {@link IllegalArgumentException}s and
 * {@link LimitExceededException}s are returned as their message without
 * logging; anything else is logged as an internal error. When blocks were
 * changed, the number of changed blocks is appended to the result.
 */
abstract class GameTool implements McpTool {

    /**
     * Declared protected so each tool can start its edits through the same session.
     */
    protected final WorldSession world;

    private final String name;
    private final String description;
    private final JsonObject schema;

    GameTool(WorldSession world, String name, String description, String schemaJson) {
        this.world = world;
        this.name = name;
        this.description = description;
        // The schema text is parsed once here. Invalid JSON fails when the tool is constructed,
        // not when it is called.
        this.schema = JsonParser.parseString(schemaJson).getAsJsonObject();
    }

    @Override
    public final String name() {
        return name;
    }

    @Override
    public final String description() {
        return description;
    }

    @Override
    public final JsonObject inputSchema() {
        return schema;
    }

    protected abstract String run(JsonObject args) throws Exception;

    @Override
    public final ToolResult call(JsonObject args) {
        try {
            // A negative count from changedBlocks skips the appended line.
            int before = world.changedBlocks();
            String text = run(args);
            int changed = world.changedBlocks() - before;
            // Only a positive difference is reported, so a tool that changes nothing leaves the
            // text unchanged.
            if (before >= 0 && changed > 0) {
                text = text + "\nChanged blocks: " + changed + ".";
            }
            return ToolResult.ok(text);
        } catch (ToolException | IllegalArgumentException | LimitExceededException e) {
            return ToolResult.error(e.getMessage());
        } catch (Exception e) {
            SydeTorRuntime.LOGGER.error("Tool {} failed", name, e);
            return ToolResult.error("Internal error in " + name + ": " + e);
        }
    }
}
