// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.commands.arguments.blocks;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/** Reads and writes block states as {@code namespace:id[key=value,...]}. */
public final class BlockStateParser {
    /** The state read, and the properties the text set, in the order given. */
    public record BlockResult(BlockState blockState, Map<Property<?>, Comparable<?>> properties, CompoundTag nbt) {
    }

    private BlockStateParser() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static BlockResult parseForBlock(HolderLookup<Block> lookup, String text, boolean allowNbt) throws CommandSyntaxException {
        int end = 0;
        while (end < text.length() && "[{ ".indexOf(text.charAt(end)) < 0) end++;
        Identifier id = Identifier.tryParse(text.substring(0, end));
        if (id == null) throw new CommandSyntaxException("Invalid ID", text, end);
        Block block = ((Registry<Block>) lookup).getOptional(id).orElse(null);
        if (block == null) throw new CommandSyntaxException("Unknown block type '" + id + "'", text, end);
        BlockState state = block.defaultBlockState();
        Map<Property<?>, Comparable<?>> given = new LinkedHashMap<>();
        if (end < text.length() && text.charAt(end) == '[') {
            int close = text.indexOf(']', end);
            if (close < 0) throw new CommandSyntaxException("Expected closing ] for block state properties", text, text.length());
            String inner = text.substring(end + 1, close).strip();
            for (String pair : inner.isEmpty() ? new String[0] : inner.split(",")) {
                int eq = pair.indexOf('=');
                String key = (eq < 0 ? pair : pair.substring(0, eq)).strip();
                Property property = block.getStateDefinition().getProperties().stream()
                        .filter(p -> p.getName().equals(key)).findFirst().orElse(null);
                if (property == null)
                    throw new CommandSyntaxException("Block " + id + " does not have property '" + key + "'", text, close);
                if (given.containsKey(property))
                    throw new CommandSyntaxException("Property '" + key + "' can only be set once for block " + id, text, close);
                if (eq < 0) throw new CommandSyntaxException("Expected value for property '" + key + "' on block " + id, text, close);
                String name = pair.substring(eq + 1).strip();
                Comparable value = (Comparable) property.getValue(name).orElse(null);
                if (value == null)
                    throw new CommandSyntaxException("Block " + id + " does not accept '" + name + "' for " + key + " property", text, close);
                state = state.setValue(property, value);
                given.put(property, value);
            }
            end = close + 1;
        }
        // This stub never reads a {…} data part: it fails with this error even when allowNbt is
        // true, where the game parses the data into the result. The result's nbt is always null.
        if (end < text.length())
            throw new CommandSyntaxException(text.charAt(end) == '{' && !allowNbt ? "Block data is not allowed here"
                    : "Expected end of block state", text, end);
        return new BlockResult(state, given, null);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static String serialize(BlockState state) {
        String id = BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
        if (state.getProperties().isEmpty()) return id;
        StringJoiner values = new StringJoiner(",", "[", "]");
        for (Property p : state.getProperties()) values.add(p.getName() + "=" + p.getName(state.getValue(p)));
        return id + values;
    }
}
