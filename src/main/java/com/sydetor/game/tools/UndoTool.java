/*
 * Reverts recent builds through the session journal. run accepts a count from 1 to 50. It calls
 * undoOwnRun when world.zone() holds a value and undo otherwise, then reports the reverted
 * transactions and restored blocks.
 */
package com.sydetor.game.tools;

import com.sydetor.core.journal.Journal;
import com.sydetor.game.ToolException;
import com.sydetor.game.WorldSession;
import com.google.gson.JsonObject;

final class UndoTool extends GameTool {
    UndoTool(WorldSession world) {
        super(world, "undo",
                "Undoes the last 'count' builds (default 1), including what you built earlier in this same conversation "
                        + "turn. Use it only to revert a mistake or when the player asks; it restores the exact previous "
                        + "blocks.",
                "{\"type\":\"object\",\"properties\":{"
                        + "\"count\":{\"type\":\"integer\",\"minimum\":1,\"maximum\":50,\"default\":1}}}");
    }

    @Override
    protected String run(JsonObject a) {
        int n = ToolArgs.optInt(a, "count", 1);
        // Repeats the schema's bounds so an out-of-range count fails with a clear message before
        // reaching the journal.
        if (n < 1 || n > 50) throw new ToolException("count must be between 1 and 50.");
        Journal.Outcome out = world.zone().isPresent() ? world.undoOwnRun(n) : world.undo(n);
        // No reverted transaction produces the short reply "Nothing to undo." instead of a count.
        if (out.transactions() == 0) return "Nothing to undo.";
        return "Undid " + out.transactions() + " build(s), restoring " + out.blocks()
                + " blocks.\nChanged blocks: " + out.blocks() + ".";
    }
}
