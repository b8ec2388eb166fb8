/*
 * Runs a command string supplied by the caller through the world session and returns whatever text
 * that call produces. While the player has a zone selected, the tool refuses to run at all. Its
 * description mentions commands that are refused, but that filtering is not done here and is left
 * to runCommand.
 */
package com.sydetor.game.tools;

import com.sydetor.game.ToolException;
import com.sydetor.game.WorldSession;
import com.google.gson.JsonObject;

final class RunCommandTool extends GameTool {

    RunCommandTool(WorldSession world) {
        super(world, "run_command",
                "Runs a Minecraft command (without the leading slash) as the server at the player's "
              + "position, e.g. 'time set day', 'weather clear', 'give @p minecraft:diamond 5', "
              + "'summon minecraft:villager ~ ~ ~'. Commands that stop or administer the server "
              + "(stop, op, ban, kick, whitelist, reload, ...) are refused. Prefer fill/shape for building.",
                """
                {"type":"object","properties":{"command":{"type":"string"}},"required":["command"]}""");
    }

    @Override
    protected String run(JsonObject args) {
        if (world.zone().isPresent()) {
            // A command runs as the server and could change blocks outside the selected zone.
            throw new ToolException("run_command is disabled while the player has a zone selected: a "
                    + "command such as /fill could change blocks outside the zone. Use the building "
                    + "tools instead, they stay inside the zone.");
        }
        // The command is passed on exactly as given, without stripping a leading slash or
        // otherwise altering it.
        return world.runCommand(ToolArgs.string(args, "command"));
    }
}
