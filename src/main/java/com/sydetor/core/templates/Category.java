/*
 * Lists the template categories; each holds a key that label() turns into a display name by
 * looking up category.<key> through I18n.
 */
package com.sydetor.core.templates;

import com.sydetor.core.i18n.I18n;

public enum Category {
    HABITATIONS("habitations"),
    FORTERESSES("fortresses"),
    VILLAGES("villages"),
    NATURE("nature"),
    FANTASY("fantasy"),
    MONUMENTS("monuments");

    private final String key;

    Category(String key) {
        this.key = key;
    }

    /** Display name in the user's language. */
    public String label() {
        return I18n.t("category." + key);
    }
}
