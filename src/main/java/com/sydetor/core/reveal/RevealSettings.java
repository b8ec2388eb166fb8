package com.sydetor.core.reveal;

/**
 * Whether live reveal is on and how long a build should take.
 *
 * <p>{@code targetTicks} is the build time in game ticks (20 per second) the reveal aims to land
 * inside. {@code sounds} switches the build audio on or off.
 */
public record RevealSettings(boolean on, int targetTicks, boolean sounds) {

	/** Reveal off, with sounds off. */
	public static RevealSettings off() {
		// Build time of 50 ticks is two and a half seconds, kept so the record still carries a
		// usable value when reveal is off.
		return new RevealSettings(false, 50, false);
	}
}
