package com.sydetor.core.mcp;

/**
 * Result of a tool invocation.
 *
 * <p>{@link #isError} marks the text as an error for the MCP client.
 */
public record ToolResult(boolean isError, String text) {
    /**
     * A successful result; the text goes to the client as it is.
     */
    public static ToolResult ok(String text) {
        return new ToolResult(false, text);
    }

    public static ToolResult error(String text) {
        return new ToolResult(true, text);
    }
}
