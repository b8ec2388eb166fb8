package com.sydetor.game;

/** A tool failure the AI can read and correct — instead of a bare "internal error". */
public final class ToolException extends RuntimeException {
	/**
	 * The message is meant for the AI, so it should say what to change.
	 */
	public ToolException(String message) {
		super(message);
	}
}
