package com.sydetor.core.ui;

import com.sydetor.core.i18n.I18n;

/**
 * The screen's four tabs and their order, which is also their number-key order: the number by
 * position, next and previous by one step with wrap-around. The labels come from the key
 * {@code tab.<key>}.
 */
public enum Tab {
    /**
     * The declaration order is load-bearing: ordinal drives next, previous and the number keys.
     */
    CREATE("create"),
    TEMPLATES("templates"),
    HISTORY("history"),
    SETTINGS("settings");

    private final String key;

    Tab(String key) {
        this.key = key;
    }

    /**
     * The translated label.
     */
    public String label() {
        return I18n.t("tab." + key);
    }

    /**
     * The next tab with wrap-around: Settings, the last, goes to Create, the first.
     */
    public Tab next() {
        Tab[] tabs = values();
        return tabs[(ordinal() + 1) % tabs.length];
    }

    /**
     * The previous tab with wrap-around: Create, the first, goes to Settings, the last.
     */
    public Tab previous() {
        Tab[] tabs = values();
        // Adding the length before subtracting keeps the operand non-negative, so Create wraps to
        // Settings rather than to a negative index.
        return tabs[(ordinal() + tabs.length - 1) % tabs.length];
    }

    /**
     * The tab behind a number key: 1 for Create, 4 for Settings, null for anything outside the row.
     */
    public static Tab fromDigit(int number) {
        Tab[] tabs = values();
        // Numbers are 1-based; 0, negatives and anything above the count all return null.
        return number >= 1 && number <= tabs.length ? tabs[number - 1] : null;
    }
}
