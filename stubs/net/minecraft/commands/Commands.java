// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;

import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/** The server's commands; this stand-in knows setblock and time set. */
public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        dispatcher.register("setblock", Commands::setBlock);
        dispatcher.register("time", Commands::time);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /** setblock x y z block [replace|keep|destroy]; a coordinate may be ~ or ~n, from the source's position. */
    private static int setBlock(CommandSourceStack source, List<String> args) throws CommandSyntaxException {
        if (args.size() < 4 || args.size() > 5 || args.size() == 5 && !List.of("replace", "keep", "destroy").contains(args.get(4)))
            throw new CommandSyntaxException("Incorrect argument for command");
        BlockPos pos = new BlockPos(coordinate(args.get(0), source.position.x), coordinate(args.get(1), source.position.y),
                coordinate(args.get(2), source.position.z));
        BlockState state = BlockStateParser.parseForBlock(BuiltInRegistries.BLOCK, args.get(3), true).blockState();
        ServerLevel level = source.level;
        if (level.isOutsideBuildHeight(pos)) throw new CommandSyntaxException("Cannot place block outside of the world");
        if (!level.isLoaded(pos)) throw new CommandSyntaxException("That position is not loaded");
        // In this stub, destroy is accepted but places the block just like replace; the game first
        // breaks the old block, with drops.
        boolean keep = args.size() == 5 && args.get(4).equals("keep");
        if (keep && !level.getBlockState(pos).isAir() || !level.setBlock(pos, state, 3))
            throw new CommandSyntaxException("Could not set the block");
        source.sendSuccess(() -> Component.literal("Changed the block at " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ()), true);
        return 1;
    }

    /** time set day|noon|night|midnight|ticks: sets the overworld's clock. */
    private static int time(CommandSourceStack source, List<String> args) throws CommandSyntaxException {
        if (args.size() != 2 || !args.get(0).equals("set")) throw new CommandSyntaxException("Incorrect argument for command");
        long ticks = switch (args.get(1)) {
            case "day" -> 1000;
            case "noon" -> 6000;
            case "night" -> 13000;
            case "midnight" -> 18000;
            // Unlike the game's time argument, which reads d, s and t units, this stub reads a
            // plain or ~-relative integer, and ~ counts from zero.
            default -> coordinate(args.get(1), 0);
        };
        source.server.overworld().setDayTime(ticks);
        source.sendSuccess(() -> Component.literal("Set the time to " + ticks), true);
        return (int) ticks;
    }

    /**
     * This stub reads only plain integers and ~ offsets, whereas the game also accepts ^ local
     * coordinates; here a ^ fails as not an integer.
     */
    private static int coordinate(String text, double here) throws CommandSyntaxException {
        try {
            if (!text.startsWith("~")) return Integer.parseInt(text);
            return (int) Math.floor(here + (text.length() == 1 ? 0 : Double.parseDouble(text.substring(1))));
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Expected integer", text, 0);
        }
    }
}
