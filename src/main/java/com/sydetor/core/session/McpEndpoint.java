package com.sydetor.core.session;

import java.net.URI;

/**
 * Where the tool server is listening and the token that authorizes tool calls to it.
 */
public record McpEndpoint(URI uri, String token) {}
