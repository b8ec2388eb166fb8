// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/** Grows on the side of jungle wood; its facing points at the wood. */
public class CocoaBlock extends Block {
    public CocoaBlock() {
        super(BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.AGE_2);
        shape(Shape.PART).rule(Rule.COCOA).sound(SoundType.WOOD);
    }
}
