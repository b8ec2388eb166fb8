package com.sydetor.core.templates;

import com.sydetor.core.i18n.I18n;
import com.sydetor.core.i18n.Language;

/** One prompt template. {@code id} is stable; display strings come from the {@code template.<id>.*} keys. */
public record Template(String id, Category category) {

    /** Display title in the current language. */
    public String title() {
        // All three strings derive from the id, so an id must have title, subtitle and prompt
        // entries in each language file.
        return I18n.t("template." + id + ".title");
    }

    /** Short subtitle in the current language. */
    public String subtitle() {
        return I18n.t("template." + id + ".subtitle");
    }

    /** The full instruction inserted into the input field, in the current language. */
    public String prompt() {
        return I18n.t("template." + id + ".prompt");
    }

    /** Title in a specific language — used by the search, which matches every language at once. */
    public String title(Language language) {
        // This overload reads the requested language's catalogue directly instead of the current
        // language, so search can match a title in any language.
        return I18n.catalog().t(language, "template." + id + ".title");
    }

    public String subtitle(Language language) {
        return I18n.catalog().t(language, "template." + id + ".subtitle");
    }
}
