/*
 * Gives the model a tool that hands a raw command string to ToolRunner.run and returns its result.
 * The tool is refused while the player has a zone selected, because a command could change blocks
 * outside that zone.
 */
package com.sydetor.core;

import com.google.gson.JsonObject;

/** The {@code run_command} tool: any command, administrative included. */
final class RunCommandTool extends AbstractTool {

    /**
     * The schema has one required string property, command.
     */
    RunCommandTool(ToolContext context) {
        super(context, "run_command", """
                Runs any Minecraft command (without the leading slash) as the player's operator at the player's position, with every permission: nothing is refused. E.g. 'time set day', 'give @p minecraft:diamond 5', 'summon minecraft:villager ~ ~ ~', 'kill @e[type=minecraft:zombie,distance=..30]', 'effect give @p minecraft:speed 60', 'tick freeze', 'data merge block 1 64 1 {front_text:{messages:["Hi","","",""]}}', 'setblock 1 64 1 minecraft:command_block{Command:"say hi"}', 'fill ...', 'clone ...', 'execute ... run ...', and the administration commands (stop, op, ban, kick, reload...), which you run only when the player asks. What a command changes is not counted in the block limit and cannot be undone: use fill, shape, place_blocks and the other tools to build.""",
                """
                        {"type":"object","properties":{"command":{"type":"string"}},"required":["command"]}""");
    }

    @Override
    protected String execute(JsonObject args) {
        // The zone is checked on every call, so the tool works again as soon as the selection is
        // cleared.
        if (ToolRunner.zone().isPresent()) {
            throw new ToolException("run_command is disabled while the player has a zone selected: a command " +
                    "such as /fill could change blocks outside the zone. Use the building tools instead, " +
                    "they stay inside the zone.");
        }
        // The command string is passed on as given, with no stripping or checking here.
        return ToolRunner.run(JsonArgs.string(args, "command"));
    }
}
