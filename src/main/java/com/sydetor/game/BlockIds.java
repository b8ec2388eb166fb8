package com.sydetor.game;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Map;

import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/** Parses AI-supplied block text ("stone", "minecraft:oak_stairs[facing=north]") into block states. */
public final class BlockIds {
	private BlockIds() {}

	/** The identifier plus any [properties] to pin in a filled area, in one parse pass. */
	public record Pattern(BlockState state, Map<Property<?>, Comparable<?>> properties) {
		/** Whether {@code existing} is the object (and state, where pinned) the pattern asks for. */
		public boolean matches(BlockState existing) {
			// Only the block identity is compared first; a pattern with no pinned properties
			// matches every state of that block.
			if (existing.getBlock() != state.getBlock()) return false;
			for (var pinned : properties.entrySet()) {
				@SuppressWarnings({"unchecked", "rawtypes"}) var property =
					(Property) pinned.getKey();
				@SuppressWarnings("unchecked")
				var expected = (Comparable) pinned.getValue();
				// A pinned property the existing state lacks counts as a mismatch, not as "don't
				// care".
				if (!existing.hasProperty(property)
					|| !existing.getValue(property).equals(expected)) return false;
			}
			return true;
		}
	}

	public static Pattern parse(String text) {
		if (text == null || text.isBlank())
			throw new ToolException("Block id is empty. Use e.g. minecraft:stone or minecraft:oak_stairs[facing=north].");
		try {
			// The text is stripped before parsing, but the error message below quotes it as given;
			// the false flag rejects NBT in braces.
			var result = BlockStateParser.parseForBlock(BuiltInRegistries.BLOCK, text.strip(), false);
			return new Pattern(result.blockState(), result.properties());
		} catch (CommandSyntaxException e) {
			throw new ToolException("Invalid block '" + text + "': " + e.getMessage());
		}
	}

	/** The block state the text names, with any given properties applied. */
	public static BlockState parseState(String text) {
		return parse(text).state();
	}

	/**
	 * Inverse of parse for a full state: the output can be fed back to parse.
	 */
	public static String format(BlockState blockState) {
		return BlockStateParser.serialize(blockState);
	}
}
