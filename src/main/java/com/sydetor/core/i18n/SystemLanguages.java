package com.sydetor.core.i18n;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What language the operating system is speaking.
 *
 * <p>A machine that will not say simply has no preference, and
 * {@link LanguageChoice#resolve} falls through to English.</p>
 */
public final class SystemLanguages {

    /** What a language code looks like at the start of a locale. */
    private static final Pattern CODE = Pattern.compile("[a-z]{2,3}");

    /** One entry of the {@code AppleLanguages} list, one per line. */
    private static final Pattern ENTRY = Pattern.compile("^\\s*\"?([A-Za-z]{2,3}(?:[-_][A-Za-z0-9]+)*)\"?,?\\s*$",
            Pattern.MULTILINE);

    private SystemLanguages() {}

    /** The operating system's languages, most wanted first. */
    public static List<String> current() {
        // A missing os.name reads as empty and counts as not a Mac.
        boolean mac = System.getProperty("os.name", "").toLowerCase(Locale.ROOT).startsWith("mac");
        return detect(System.getProperties(), System.getenv(),
                () -> mac ? macPreferences() : List.of(),
                Locale.getDefault());
    }

    /**
     * Collect language codes, without duplicates, from the OS preferences, the
     * environment, the system properties and the default locale, in that order.
     */
    public static List<String> detect(Properties props, Map<String, String> env, Supplier<List<String>> osPreferences,
            Locale locale) {
        // A LinkedHashSet keeps the first-seen order, so the earlier source's ranking survives
        // duplicates.
        Set<String> found = new LinkedHashSet<>();
        if (osPreferences != null) {
            try {
                // A supplier that throws counts as no OS preferences; later sources are still
                // read.
                for (String entry : osPreferences.get()) add(found, entry);
            } catch (RuntimeException e) {
                // no OS preferences available
            }
        }
        if (env != null) {
            String list = env.get("LANGUAGE");
            if (list != null) {
                // LANGUAGE is a colon-separated priority list, each part ranked in turn.
                for (String part : list.split(":")) add(found, part);
            }
            // Variables are taken in POSIX precedence order: LC_ALL, then LC_MESSAGES, then LANG.
            for (String name : new String[]{"LC_ALL", "LC_MESSAGES", "LANG"}) add(found, env.get(name));
        }
        if (props != null) {
            // Absent properties come back null and add ignores them.
            add(found, props.getProperty("user.language.display"));
            add(found, props.getProperty("user.language"));
        }
        if (locale != null) add(found, locale.getLanguage());
        return List.copyOf(found);
    }

    /**
     * Pull the languages out of an {@code AppleLanguages} property list.
     *
     * <p>{@code defaults read} prints it as {@code (} one parenthesised, quoted
     * list {@code )}, most wanted first, and anything in it that is not a
     * language tag of two or three letters is the wrapper rather than an
     * answer.</p>
     */
    public static List<String> parseApplePreferences(String output) {
        List<String> out = new ArrayList<>();
        if (output == null) return out;
        Matcher m = ENTRY.matcher(output);
        while (m.find()) out.add(m.group(1));
        return out;
    }

    /** Keep the two or three leading letters: {@code zh-Hans-CN} is {@code zh}, {@code fra_FR} is {@code fra}. */
    private static void add(Set<String> into, String raw) {
        if (raw == null) return;
        String s = raw.strip().toLowerCase(Locale.ROOT);
        int cut = s.length();
        // The earliest of the separators wins, so "en_US.UTF-8" and "de@euro" both reduce to their
        // language.
        for (char c : new char[]{'_', '-', '.', '@'}) {
            int i = s.indexOf(c);
            if (i >= 0 && i < cut) cut = i;
        }
        String code = s.substring(0, cut);
        // Values such as "C" or "POSIX" fail the two-or-three-letter test and are dropped.
        if (CODE.matcher(code).matches()) into.add(code);
    }

    private static List<String> macPreferences() {
        try {
            // Error output is merged into the same stream, so a failure message is parsed too and
            // fails to match any entry.
            var p = new ProcessBuilder("/usr/bin/defaults", "read", "-g", "AppleLanguages")
                    .redirectErrorStream(true)
                    .start();
            // A timeout and not another wait: defaults answers in a moment, and the
            // one time it does not must not be able to hang the launch that asked.
            if (!p.waitFor(1500, TimeUnit.MILLISECONDS)) {
                p.destroyForcibly();
                return List.of();
            }
            try (InputStream in = p.getInputStream()) {
                var buffer = new ByteArrayOutputStream();
                // The output is read only after the process ends; a reply big enough to fill the
                // pipe would stall it until the timeout.
                in.transferTo(buffer);
                return parseApplePreferences(buffer.toString(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            return List.of();
        } catch (InterruptedException e) {
            // Restoring the interrupt flag lets the caller still see the interrupt.
            Thread.currentThread().interrupt();
            return List.of();
        }
    }
}
