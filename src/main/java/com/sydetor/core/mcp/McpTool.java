package com.sydetor.core.mcp;

import com.google.gson.JsonObject;

/**
 * MCP tool.
 */
public interface McpTool {
    /** Tool name. */
    String name();

    /** Description for LLM context. */
    String description();

    /** JSON Schema for the input. */
    JsonObject inputSchema();

    /**
     * Executes the tool.
     *
     * @param params the call's arguments, shaped by {@link #inputSchema()}.
     */
    ToolResult call(JsonObject params) throws Exception;
}
