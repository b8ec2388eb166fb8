/*
 * Base class that every tool here extends. The constructor keeps the tool's name, its description
 * and its argument schema, which is parsed once. run() is the only entry point: it calls the
 * subclass's execute(), adds a note on how many blocks changed, and turns any exception into a
 * failed ToolResult instead of letting it escape.
 */
package com.sydetor.core;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Base for tools: parses the schema once and maps exceptions to error results.
 */
abstract class AbstractTool implements Tool {

    protected final ToolContext context;
    private final String toolName;
    private final String description;
    private final JsonObject schema;

    AbstractTool(ToolContext context, String toolName, String description, String schemaJson) {
        this.context = context;
        this.toolName = toolName;
        this.description = description;
        // Bad JSON or a schema that is not an object makes the constructor throw, so the tool can
        // never be built.
        this.schema = JsonParser.parseString(schemaJson).getAsJsonObject();
    }

    @Override
    public final String name() {
        return toolName;
    }

    @Override
    public final String description() {
        return description;
    }

    @Override
    public final JsonObject schema() {
        return schema;
    }

    /** Does the tool's work. Throw ToolException for failures the caller should see. */
    protected abstract String execute(JsonObject args) throws Exception;

    @Override
    public final ToolResult run(JsonObject args) {
        try {
            int changesBefore = this.context.changeCount();
            String result = execute(args);
            int changes = this.context.changeCount() - changesBefore;
            // A negative count before the call means no change note is added; the note is also
            // left out when nothing changed.
            if (changesBefore >= 0 && changes > 0) {
                result = result + "\nChanged blocks: " + changes + ".";
            }
            return ToolResult.ok(result);
        } catch (ToolException | IllegalArgumentException | ToolAbortException e) {
            // These exceptions carry a message for the caller, so only that message is returned.
            return ToolResult.fail(e.getMessage());
        } catch (Exception e) {
            // Any other exception is logged with its stack trace and reported with the tool name.
            Logging.LOGGER.error("Tool {} failed", this.toolName, e);
            return ToolResult.fail("Internal error in " + this.toolName + ": " + e);
        }
    }
}
