package com.sydetor.core.commands;

import com.sydetor.core.i18n.I18n;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The slash commands of the chat. Input starting with a slash is matched against a known table:
 * an unknown command comes back as {@link Kind#UNKNOWN_COMMAND}. Arguments come back as plain
 * words, or as the whole tail for raw-tail commands; their values are validated by each handler.
 */
public final class CommandRegistry {
    /**
     * EMPTY and PROMPT carry no command; UNKNOWN_COMMAND carries the name but no spec; BAD_USAGE
     * carries the parsed args and spec so a handler can show usage.
     */
    public enum Kind { EMPTY, PROMPT, COMMAND, UNKNOWN_COMMAND, BAD_USAGE }

    /** Parsed chat input. Command, arguments and spec are absent for empty input and prompts. */
    public record Parsed(Kind kind, String text, String command, List<String> args, Spec spec) {
    }

    /**
     * A command spec. Usage and description are read from the i18n catalog by its name
     * ({@code cmd.<name>.usage} / {@code cmd.<name>.desc}).
     */
    public record Spec(String name, int minArgs, int maxArgs, boolean rawTail) {
        public String usage() {
            return I18n.t("cmd." + name + ".usage");
        }

        public String description() {
            return I18n.t("cmd." + name + ".desc");
        }
    }

    /** Other spellings of a command: {@code /licence} runs like {@code /license}. */
    private static final Map<String, String> ALIASES = Map.of("licence", "license");

    /**
     * Insertion order is kept, so all() and suggest() list commands in registration order;
     * registering a name again replaces its spec in the original position.
     */
    private final LinkedHashMap<String, Spec> specs = new LinkedHashMap<>();

    public CommandRegistry register(Spec spec) {
        // Specs are keyed by name, so a duplicate name overwrites the earlier spec.
        specs.put(spec.name(), spec);
        return this;
    }

    public Collection<Spec> all() {
        // Returns a snapshot; later registrations do not show up in it.
        return List.copyOf(specs.values());
    }

    /** The mod's commands. */
    public static CommandRegistry defaults() {
        return new CommandRegistry()
                .register(new Spec("help", 0, 0, false))
                .register(new Spec("undo", 0, 1, false))
                .register(new Spec("redo", 0, 1, false))
                .register(new Spec("stop", 0, 0, false))
                .register(new Spec("clear", 0, 0, false))
                .register(new Spec("model", 1, 1, false))
                .register(new Spec("limit", 1, 1, true))
                .register(new Spec("detail", 0, 1, true))
                .register(new Spec("lang", 0, 1, true))
                .register(new Spec("history", 0, 0, false))
                .register(new Spec("run", 1, 1, true))
                .register(new Spec("zone", 0, 1, false))
                .register(new Spec("license", 0, 1, true));
    }

    /**
     * Parses raw chat input. Anything not starting with a slash is a prompt, even when it begins
     * with a word close to a command ("set the block limit...").
     */
    public Parsed parse(String raw) {
        String s = raw == null ? "" : raw.strip();
        if (s.isEmpty()) {
            return new Parsed(Kind.EMPTY, "", null, List.of(), null);
        }
        if (s.charAt(0) != '/') {
            return new Parsed(Kind.PROMPT, s, null, List.of(), null);
        }
        String body = s.substring(1);
        int cut = firstWhitespace(body);
        // Only the command word is lowercased; the tail keeps the user's casing.
        String typed = (cut < 0 ? body : body.substring(0, cut)).toLowerCase(Locale.ROOT);
        // Aliases are resolved before lookup, so parsed results carry the canonical name
        // ("licence" comes back as "license").
        String name = ALIASES.getOrDefault(typed, typed);
        String tail = cut < 0 ? "" : body.substring(cut).strip();
        Spec spec = specs.get(name);
        if (spec == null) {
            return new Parsed(Kind.UNKNOWN_COMMAND, s, name, List.of(), null);
        }
        // A raw-tail command always gets at most one argument, the whole stripped tail, so its
        // maxArgs of 1 is never exceeded; for example "/limit 5000 blocks" gives ["5000 blocks"].
        List<String> args = tail.isEmpty() ? List.of()
                : spec.rawTail() ? List.of(tail) : List.of(tail.split("\\s+"));
        // For a command taking no arguments, any tail at all makes it BAD_USAGE.
        return args.size() < spec.minArgs() || args.size() > spec.maxArgs()
                ? new Parsed(Kind.BAD_USAGE, s, name, args, spec)
                : new Parsed(Kind.COMMAND, s, name, args, spec);
    }

    /**
     * Suggestions for the input line: every command matching the typed prefix, its exact word
     * when it is complete, nothing for plain prompts.
     */
    public List<Spec> suggest(String partial) {
        // The input is not stripped here, so a leading space makes it a prompt and yields no
        // suggestions.
        if (partial == null || partial.isEmpty() || partial.charAt(0) != '/') {
            return List.of();
        }
        String body = partial.substring(1).toLowerCase(Locale.ROOT);
        int cut = firstWhitespace(body);
        List<Spec> out = new ArrayList<>();
        // Once a space is typed, only an exact name matches; aliases are not resolved here.
        if (cut >= 0) {
            Spec exact = specs.get(body.substring(0, cut));
            if (exact != null) {
                out.add(exact);
            }
            return out;
        }
        // An empty body ("/" alone) matches every command.
        for (Spec s : specs.values()) {
            if (s.name().startsWith(body)) {
                out.add(s);
            }
        }
        return out;
    }

    /** Index of the first whitespace character, -1 if there is none. */
    private static int firstWhitespace(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (Character.isWhitespace(s.charAt(i))) {
                return i;
            }
        }
        return -1;
    }
}
