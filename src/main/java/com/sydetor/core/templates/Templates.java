/*
 * Keeps a fixed, ordered catalogue of Template records and answers lookups over it: all of it, by
 * category, by id, or by a folded text search. A template holds only an id and a category, so its
 * texts come from I18n keys. search rebuilds each template's haystack on every call from the
 * current language and every Language value. It then keeps the templates whose haystack contains
 * every query word, listing those whose titles contain them all first.
 */
package com.sydetor.core.templates;

import com.sydetor.core.i18n.Language;
import com.sydetor.core.ui.Fold;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * The catalogue of templates. The texts live in the language files
 * ({@code template.<id>.title|subtitle|prompt}).
 */
public final class Templates {

    /**
     * Built with List.of, so it cannot be modified and all() and a blank search can hand it out
     * directly; this order is the order inCategory and search return.
     */
    private static final List<Template> ALL = List.of(
            // Habitations
            t("cottage", Category.HABITATIONS),
            t("villa", Category.HABITATIONS),
            t("treehouse", Category.HABITATIONS),
            t("farm", Category.HABITATIONS),
            // Forteresses
            t("castle", Category.FORTERESSES),
            t("wizard-tower", Category.FORTERESSES),
            t("lighthouse", Category.FORTERESSES),
            t("cathedral", Category.FORTERESSES),
            // Villages
            t("village", Category.VILLAGES),
            t("harbor", Category.VILLAGES),
            t("japanese-temple", Category.VILLAGES),
            t("windmill", Category.VILLAGES),
            // Nature
            t("great-tree", Category.NATURE),
            t("french-garden", Category.NATURE),
            t("waterfall", Category.NATURE),
            t("floating-island", Category.NATURE),
            // Fantasy
            t("dragon", Category.FANTASY),
            t("spaceship", Category.FANTASY),
            t("steam-lab", Category.FANTASY),
            t("witch-hut", Category.FANTASY),
            // Monuments
            t("bridge", Category.MONUMENTS),
            t("fountain", Category.MONUMENTS),
            t("pyramid", Category.MONUMENTS),
            t("airship", Category.MONUMENTS));

    private Templates() {
    }

    private static Template t(String id, Category c) {
        return new Template(id, c);
    }

    public static List<Template> all() {
        return ALL;
    }

    /**
     * Returns a fresh list in catalogue order; a category with no templates, or null, gives an
     * empty list.
     */
    public static List<Template> inCategory(Category category) {
        List<Template> out = new ArrayList<>();
        for (Template t : ALL) {
            if (t.category() == category) {
                out.add(t);
            }
        }
        return out;
    }

    /**
     * Linear scan on the exact, case-sensitive id; a null id gives empty because equals(null) is
     * false.
     */
    public static Optional<Template> byId(String id) {
        for (Template t : ALL) {
            if (t.id().equals(id)) {
                return Optional.of(t);
            }
        }
        return Optional.empty();
    }

    /**
     * Templates matching every word of {@code query}, ranked so that a match in the {@link Template#title()
     * title} comes first. An empty or blank query matches everything, in catalogue order.
     *
     * <p>The haystack carries the title and subtitle in every language, plus the current language's
     * category label and instruction.
     */
    public static List<Template> search(String query) {
        String folded = Fold.text(query);
        // Fold.text turns null into the empty string, so a null query also returns the whole
        // catalogue.
        if (folded.isBlank()) {
            return ALL;
        }
        // Fold.text already strips the query, so the split never yields a leading empty word.
        String[] words = folded.split("\\s+");
        List<Template> inTitle = new ArrayList<>();
        List<Template> elsewhere = new ArrayList<>();
        for (Template t : ALL) {
            // The title haystack is the current-language title plus every language's title, so a
            // title typed in any language ranks as a title match.
            StringBuilder titles = new StringBuilder(Fold.text(t.title()));
            for (Language l : Language.values()) {
                titles.append(' ').append(Fold.text(t.title(l)));
            }
            String title = titles.toString();
            StringBuilder everything = new StringBuilder(title)
                    .append(' ').append(Fold.text(t.subtitle()))
                    .append(' ').append(Fold.text(t.category().label()))
                    .append(' ').append(Fold.text(t.prompt()));
            for (Language l : Language.values()) {
                everything.append(' ').append(Fold.text(t.title(l)))
                        .append(' ').append(Fold.text(t.subtitle(l)));
            }
            String all = everything.toString();
            boolean every = true, titleEvery = true;
            for (String w : words) {
                // A word missing from the whole haystack rules the template out at once;
                // titleEvery only counts once every word is found.
                if (!all.contains(w)) {
                    every = false;
                    break;
                }
                if (!title.contains(w)) {
                    titleEvery = false;
                }
            }
            // For the query "a b", a template with "a" in its title but "b" only in its prompt
            // goes to elsewhere.
            if (every) {
                (titleEvery ? inTitle : elsewhere).add(t);
            }
        }
        // Title matches come first, then the rest, each group in catalogue order.
        inTitle.addAll(elsewhere);
        return inTitle;
    }
}
