package com.sydetor.core.settings;

import com.sydetor.core.i18n.I18n;

import java.util.Locale;
import java.util.Optional;

/**
 * The rhythm at which blocks are placed during a build, expressed as the desired number of ticks per block:
 * 100, 50 and 20 ticks per block for slow, normal and fast.
 */
public enum BuildSpeed {

    SLOW("slow", 100),
    NORMAL("normal", 50),
    FAST("fast", 20);

    /** Shipped default: the normal speed. */
    public static final BuildSpeed DEFAULT = NORMAL;

    private final String key;
    private final int targetTicks;

    BuildSpeed(String key, int targetTicks) {
        this.key = key;
        this.targetTicks = targetTicks;
    }

    /** Stable persistence key ({@code slow}, {@code normal}, {@code fast}). */
    public String key() {
        return key;
    }

    /** Desired ticks per block for this speed. */
    public int targetTicks() {
        return targetTicks;
    }

    /** Localized name from {@code speed.<key>}. */
    public String label() {
        return I18n.t("speed." + key);
    }

    /** Resolve a stored key leniently; unknown input → {@link Optional#empty()} (caller keeps its default). */
    public static Optional<BuildSpeed> parse(String text) {
        // Null input yields empty rather than throwing, so a missing stored key just keeps the
        // caller's default.
        if (text == null) return Optional.empty();
        // Stored text is trimmed and lowercased with the root locale, so " Fast " and "FAST" both
        // resolve to FAST regardless of the user's locale.
        String k = text.strip().toLowerCase(Locale.ROOT);
        for (BuildSpeed s : values()) {
            if (s.key.equals(k)) return Optional.of(s);
        }
        return Optional.empty();
    }
}
