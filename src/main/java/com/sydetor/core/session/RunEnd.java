package com.sydetor.core.session;

/** How a build run ended. DONE is the only success. */
public enum RunEnd {
    DONE,
    /**
     * CANCELLED is kept apart from FAILED, though neither counts as success.
     */
    CANCELLED,
    FAILED
}
