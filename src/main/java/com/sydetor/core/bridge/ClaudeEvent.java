package com.sydetor.core.bridge;

/** One event of the {@code claude -p --output-format stream-json} protocol, as the provider sees it. */
public sealed interface ClaudeEvent {

    /** Session bootstrap: carries the conversation id used for {@code --session-id} / {@code --resume}. */
    record SessionInit(String sessionId, String model) implements ClaudeEvent { }

    /** Incremental assistant text (from {@code --include-partial-messages} deltas). */
    record TextDelta(String text) implements ClaudeEvent { }

    /** A complete assistant text block. */
    record AssistantText(String text) implements ClaudeEvent { }

    /** The assistant invoked a tool; {@code inputJson} is the raw JSON input. */
    record ToolUse(String id, String name, String inputJson) implements ClaudeEvent { }

    /** A tool result fed back to the model. */
    record ToolResult(String toolUseId, boolean isError, String text) implements ClaudeEvent { }

    /** Terminal result: error flag, final text, session id, cost, duration. */
    record Result(boolean isError, String text, String sessionId, double costUsd, long durationMs) implements ClaudeEvent { }

    /** Any event type we do not act on. */
    record Other(String type) implements ClaudeEvent { }
}
