/*
 * Checks the shipped text resources: every language catalog has exactly the English key set with
 * no blank value, pinning French changes what I18n.t returns, and the composed system prompt is
 * built from the prompt text files plus a block-limit sentence.
 */
package com.sydetor.core.i18n;

import com.sydetor.core.session.SystemPrompt;
import com.sydetor.core.settings.Detail;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.jupiter.api.Assertions.*;

class CatalogResourcesTest {

    @Test
    void everyCatalogHoldsTheEnglishKeysWithNoEmptyValue() {
        Catalog catalog = Catalog.fromResources();
        var english = catalog.keys(Language.ENGLISH);
        assertFalse(english.isEmpty(), "en.properties is missing");
        for (Language l : Language.values()) {
            var keys = catalog.keys(l);
            assertFalse(keys.isEmpty(), l.code() + ".properties is missing");
            var diff = new TreeSet<>(english);
            diff.addAll(keys);
            // Union minus the keys held by both leaves the keys only one side has; a key missing
            // from one catalog stays and fails the check.
            diff.removeIf(k -> english.contains(k) && keys.contains(k));
            assertEquals(Set.of(), diff, l.code() + ": keys not in both catalogs");
            // Each English key also needs a non-blank value in this language.
            for (String key : english) assertFalse(catalog.raw(l, key).isBlank(), l.code() + " " + key);
        }
    }

    @Test
    void frenchPinnedSpeaksFrench() {
        Catalog catalog = I18n.catalog();
        try {
            I18n.apply(LanguageChoice.FRENCH);
            String french = catalog.raw(Language.FRENCH, "tab.settings");
            assertNotNull(french, "fr.properties is missing");
            assertEquals(french, I18n.t("tab.settings"));
            assertNotEquals(catalog.raw(Language.ENGLISH, "tab.settings"), french);
        } finally {
            // Restores the default choice even when an assertion fails, so other tests don't run
            // in French.
            I18n.apply(LanguageChoice.DEFAULT);
        }
    }

    @Test
    void composedPromptHoldsBaseDetailAndLimit() throws IOException {
        String prompt = SystemPrompt.compose(Detail.DETAILLE, 2500);
        assertTrue(prompt.startsWith(resource("system")), "base text");
        assertTrue(prompt.contains(resource("detail-detaille")), "detail section");
        // Only the chosen detail level's section is included.
        assertFalse(prompt.contains(resource("detail-chef")), "other detail section");
        // The limit 2500 passed above appears in the closing sentence.
        assertTrue(prompt.endsWith("Block limit for this build: 2500 blocks in total, across all tool calls. Size the build to fit it."));
    }

    private static String resource(String name) throws IOException {
        try (InputStream in = SystemPrompt.class.getResourceAsStream("/assets/sydetor/prompts/" + name + ".txt")) {
            assertNotNull(in, name + ".txt is missing");
            // Stripped so blank lines around the file's text don't break startsWith and contains.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).strip();
        }
    }
}
