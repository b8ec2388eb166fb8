// Stand-in for the host's command library (brigadier), written from the mod's calls; not the library's code.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Runs a command line: its first word names the command, the rest are its arguments. */
public class CommandDispatcher<S> {
    /** What a command does with its source and its arguments (a [...] group stays one argument). */
    @FunctionalInterface
    public interface Handler<S> {
        int run(S source, List<String> arguments) throws CommandSyntaxException;
    }

    private final Map<String, Handler<S>> commands = new HashMap<>();

    public void register(String literal, Handler<S> handler) {
        // A repeated word replaces the earlier handler here; brigadier merges both into one
        // command tree.
        commands.put(literal, handler);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        List<String> words = split(input);
        Handler<S> handler = words.isEmpty() ? null : commands.get(words.get(0));
        if (handler == null)
            throw new CommandSyntaxException("Unknown or incomplete command, see below for error", input, 0);
        return handler.run(source, words.subList(1, words.size()));
    }

    private static List<String> split(String input) {
        List<String> words = new ArrayList<>();
        StringBuilder word = new StringBuilder();
        int depth = 0;
        for (char c : input.strip().toCharArray()) {
            if (c == '[' || c == '{') depth++;
            if (c == ']' || c == '}') depth--;
            if (c == ' ' && depth <= 0) {
                if (!word.isEmpty()) words.add(word.toString());
                word.setLength(0);
            } else {
                word.append(c);
            }
        }
        if (!word.isEmpty()) words.add(word.toString());
        return words;
    }
}
