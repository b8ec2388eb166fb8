/*
 * Checks that /undo and /redo accept one count argument and that a second one makes the parse
 * BAD_USAGE.
 */
package com.sydetor.core.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import org.junit.jupiter.api.Test;

class CommandRegistryTest {

    @Test
    void undoAndRedoTakeACount() {
        CommandRegistry registry = CommandRegistry.defaults();
        CommandRegistry.Parsed redo = registry.parse("/redo 2");
        assertEquals(CommandRegistry.Kind.COMMAND, redo.kind());
        // The count stays a string in args.
        assertEquals(List.of("2"), redo.args());
        assertEquals(CommandRegistry.Kind.COMMAND, registry.parse("/undo 3").kind());
        assertEquals(CommandRegistry.Kind.BAD_USAGE, registry.parse("/redo 1 2").kind());
    }
}
