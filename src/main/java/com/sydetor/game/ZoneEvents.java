package com.sydetor.game;

import com.sydetor.core.i18n.I18n;
import com.sydetor.core.zone.Zone;
import com.sydetor.core.zone.ZoneSelection;

import java.util.UUID;

import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The zone wand's two clicks, routed by Fabric's block callbacks: a left click sets the first
 * corner, a right click the second. A wand click is consumed so the vanilla action does not run.
 */
public final class ZoneEvents {
    private ZoneEvents() {
    }

    public static void register() {
        AttackBlockCallback.EVENT.register((player, level, hand, pos, direction) ->
                onAttack(player, level, hand, pos));
        UseBlockCallback.EVENT.register((player, level, hand, hit) ->
                onUse(player, level, hand, hit));
    }

    public static InteractionResult onAttack(Player player, Level level, InteractionHand hand, BlockPos pos) {
        // Only a wand held in the main hand selects. Off-hand events and other items pass through
        // to vanilla.
        if (!(hand == InteractionHand.MAIN_HAND && ZoneWand.isWand(player.getMainHandItem()))) {
            return InteractionResult.PASS;
        }
        select(player, level, true, pos);
        // FAIL cancels the attack, so the clicked block is not broken.
        return InteractionResult.FAIL;
    }

    public static InteractionResult onUse(Player player, Level level, InteractionHand hand, BlockHitResult hit) {
        if (!(hand == InteractionHand.MAIN_HAND && ZoneWand.isWand(player.getMainHandItem()))) {
            return InteractionResult.PASS;
        }
        select(player, level, false, hit.getBlockPos());
        // On the client FAIL sends no use packet, so the server does not set the corner again.
        return level.isClientSide() ? InteractionResult.FAIL : InteractionResult.SUCCESS;
    }

    /** Sets a corner on the server thread, whichever side the click arrived on. */
    private static void select(Player player, Level level, boolean first, BlockPos pos) {
        if (level.isClientSide()) {
            // Hand the click over to the server thread and look the player up there by id.
            UUID id = player.getUUID();
            // Copied to an immutable position, because the click's BlockPos may be mutable and
            // change before the server thread runs.
            BlockPos at = pos.immutable();
            SydeTorRuntime.onServerThread(server -> {
                var p = server.getPlayerList().getPlayer(id);
                // The player may have left before the task runs. In that case the click is
                // dropped.
                if (p != null) {
                    corner(p, first, at);
                }
            });
        } else if (player instanceof ServerPlayer sp) {
            corner(sp, first, pos);
        }
    }

    private static void corner(ServerPlayer player, boolean first, BlockPos pos) {
        try {
            WorldSession session = SydeTorRuntime.session();
            // With no session there is nothing to select into, so the click is ignored quietly.
            if (session == null) {
                return;
            }
            String dimension = player.level().dimension().identifier().toString();
            var r = first
                    ? session.zones().setFirst(pos, dimension)
                    : session.zones().setSecond(pos, dimension);
            player.sendSystemMessage(Component.literal(switch (r.kind()) {
                case FIRST_SET -> I18n.t("zone.corner1", pos.getX(), pos.getY(), pos.getZ());
                case SECOND_SET -> I18n.t("zone.corner2", pos.getX(), pos.getY(), pos.getZ());
                case ZONE_READY -> I18n.t("zone.ready", r.zone().dimensions());
                // The switch lists every result kind, so adding a kind breaks the build here until
                // it gets a message.
                case TOO_LARGE -> I18n.t("zone.tooLarge", Zone.MAX_SIDE);
            }), true);
        } catch (RuntimeException e) {
            SydeTorRuntime.LOGGER.error("CRAFT AI: the zone wand failed", e);
        }
    }
}
