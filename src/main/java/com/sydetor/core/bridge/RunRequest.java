package com.sydetor.core.bridge;

import java.net.URI;
import java.nio.file.Path;

/**
 * Everything the LLM backend needs for one chat turn.
 *
 * @param model        the chosen model (passed to the provider)
 * @param sessionId    the conversation id ({@code --session-id} / {@code --resume})
 * @param mcpUri       this backend's own sydetor MCP endpoint
 * @param effort       the thinking-effort level passed as {@code --effort};
 *                     {@code null} leaves the provider to its own default
 */
public record RunRequest(String prompt, String model, String sessionId, boolean resume, URI mcpUri,
                         String mcpToken, String systemPrompt, Path workDir, String effort) {

    public RunRequest(String prompt, String model, String sessionId, boolean resume, URI mcpUri,
                      String mcpToken, String systemPrompt, Path workDir) {
        // Effort is left null, so no --effort flag is sent.
        this(prompt, model, sessionId, resume, mcpUri, mcpToken, systemPrompt, workDir, null);
    }
}
