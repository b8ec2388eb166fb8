/*
 * Checks Catalog lookups on a small in-memory table: French falls back to English and then to the
 * key, {0} is filled from the arguments, and the plural form is picked per language with {n}
 * filled by the count.
 */
package com.sydetor.core.i18n;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;
import org.junit.jupiter.api.Test;

class CatalogTest {

    private final Catalog catalog = new Catalog(Map.of(
            Language.ENGLISH, Map.of("greet", "Hello {0}", "only.en", "English", "blocks", "{n} block|{n} blocks"),
            Language.FRENCH, Map.of("greet", "Bonjour {0}", "blocks", "{n} bloc|{n} blocs")));

    @Test
    void fallsBackToEnglishThenToTheKeyAndFillsArguments() {
        assertEquals("Bonjour Steve", catalog.t(Language.FRENCH, "greet", "Steve"));
        assertEquals("English", catalog.t(Language.FRENCH, "only.en"));
        assertEquals("no.such.key", catalog.t(Language.FRENCH, "no.such.key"));
    }

    @Test
    void picksThePluralFormOfTheLanguage() {
        assertEquals("1 block", catalog.plural(Language.ENGLISH, "blocks", 1));
        assertEquals("0 blocks", catalog.plural(Language.ENGLISH, "blocks", 0));
        // French takes the singular for 0, where English took the plural.
        assertEquals("0 bloc", catalog.plural(Language.FRENCH, "blocks", 0));
        assertEquals("2 blocs", catalog.plural(Language.FRENCH, "blocks", 2));
    }
}
