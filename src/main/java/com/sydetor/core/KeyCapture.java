/*
 * Pure decision helpers for the key-binding flow, plus a one-slot holder. The static methods map
 * flags to a BindAction or CaptureMode and compare a key label with a key code. An instance stores
 * one pending value of type K, which take reads and clears in one step.
 */
package com.sydetor.core;

import java.util.List;

/**
 * État de capture de touche, de résolution de conflit et de triage de liaisons.
 */
public final class KeyCapture<K> {

    public enum BindAction {
        KEEP,
        ASSIGN,
        UNBIND,
        RESET
    }

    public enum CaptureMode {
        CAPTURE,
        CONFLICT,
        HELP
    }

    private K value;

    /**
     * rebinding overrides every other flag. Otherwise removable chooses UNBIND or RESET according
     * to assigned. ASSIGN results only when neither rebinding nor removable is set.
     */
    public static BindAction resolveAction(boolean rebinding, boolean removable, boolean assigned) {
        if (rebinding) {
            return BindAction.KEEP;
        }
        if (removable) {
            return assigned ? BindAction.UNBIND : BindAction.RESET;
        }
        return BindAction.ASSIGN;
    }

    public static CaptureMode resolveCapture(boolean capturing, List<String> conflicts) {
        if (capturing) {
            return CaptureMode.CAPTURE;
        }
        // A null or empty list counts as no conflict.
        return conflicts != null && !conflicts.isEmpty() ? CaptureMode.CONFLICT : CaptureMode.HELP;
    }

    public static boolean isFree(boolean removable, boolean assigned) {
        return !removable && !assigned;
    }

    public static boolean matchesKey(String label, int keyCode) {
        if (label == null || label.isEmpty()) {
            return false;
        }
        // Labels longer than one code point, such as "F1" or "Space", never match.
        if (label.codePointCount(0, label.length()) != 1) {
            return false;
        }
        int codePoint = label.codePointAt(0);
        // Compares case-insensitively by code point, so label "a" matches key code 65.
        return codePoint == keyCode || Character.toLowerCase(codePoint) == Character.toLowerCase(keyCode);
    }

    public boolean hasValue() {
        return value != null;
    }

    public K getValue() {
        return value;
    }

    public void setValue(K newValue) {
        this.value = newValue;
    }

    public void clear() {
        value = null;
    }

    public K take() {
        K current = value;
        value = null;
        return current;
    }
}
