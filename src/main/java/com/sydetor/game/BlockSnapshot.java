package com.sydetor.game;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

/**
 * What the journal keeps: the block state, plus the block-entity NBT when there was one
 * (so chests etc. survive undo); {@code nbt} is {@code null} otherwise.
 */
public record BlockSnapshot(BlockState state, CompoundTag nbt) {}
