package com.sydetor.core;

/**
 * An update failed; the message says where.
 */
public final class UpdateException extends Exception {

    /**
     * Only a message is kept; no cause is chained.
     */
    public UpdateException(String message) {
        super(message);
    }
}
