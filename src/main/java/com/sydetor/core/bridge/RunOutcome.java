package com.sydetor.core.bridge;

/** The terminal outcome of a run; {@code sessionId} is the latest one known (for resumption). */
public record RunOutcome(boolean ok, String error, String sessionId) { }
