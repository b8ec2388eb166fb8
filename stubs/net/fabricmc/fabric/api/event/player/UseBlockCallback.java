// Stand-in for the host's mod loader (Fabric Loader and Fabric API), written from the mod's calls; not Fabric's code.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

/** A player uses (right-clicks) a block; the first answer other than PASS wins and replaces the game's own use. */
@FunctionalInterface
public interface UseBlockCallback {
    Event<UseBlockCallback> EVENT = new Event<>(listeners -> (player, level, hand, hit) -> {
        for (UseBlockCallback l : listeners) {
            InteractionResult r = l.interact(player, level, hand, hit);
            if (r != InteractionResult.PASS) return r;
        }
        return InteractionResult.PASS;
    });

    InteractionResult interact(Player player, Level level, InteractionHand hand, BlockHitResult hit);
}
