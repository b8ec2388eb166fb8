/*
 * Adapts each ClientPlatform hook to NeoForge events split across two buses: registration events
 * for key mappings, GUI layers and picture-in-picture renderers listen on the mod bus given to the
 * constructor, while tick, connection and chat events listen on NeoForge.EVENT_BUS. Every method
 * only adds a listener, so registrations take effect when NeoForge fires the matching event and
 * must be called before that happens. HudOnly wraps shared HUD renderers to add the hidden-HUD
 * check.
 */
package com.sydetor.client.platform.neoforge;

import com.sydetor.core.ClientPlatform;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientChatReceivedEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterPictureInPictureRenderersEvent;
import net.neoforged.neoforge.client.gui.GuiLayer;
import net.neoforged.neoforge.common.NeoForge;

public final class NeoForgeClientPlatform implements ClientPlatform {
    /**
     * Mod event bus supplied at construction; only the three registration hooks use it.
     */
    private final IEventBus bus;

    NeoForgeClientPlatform(IEventBus modBus) {
        this.bus = modBus;
    }

    @Override
    public void registerKeyMapping(KeyMapping keyMapping) {
        bus.addListener(RegisterKeyMappingsEvent.class, event -> event.register(keyMapping));
    }

    @Override
    public void registerHudLayer(Identifier id, HudRenderer renderer) {
        // registerAboveAll places the layer above every other GUI layer, and the HudOnly wrapper
        // decides on each frame whether it draws.
        bus.addListener(RegisterGuiLayersEvent.class, event -> event.registerAboveAll(id, new HudOnly(renderer)));
    }

    /**
     * Draws the wrapped HUD renderer only while the HUD is visible.
     */
    static final class HudOnly implements GuiLayer {
        private final HudRenderer renderer;

        HudOnly(HudRenderer renderer) {
            this.renderer = renderer;
        }

        @Override
        public void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
            // Checked on every render call, so toggling the HUD takes effect on the next frame
            // with no re-registration.
            if (!Minecraft.getInstance().gui.hud.isHidden()) {
                renderer.render(graphics, deltaTracker);
            }
        }
    }

    @Override
    public <S extends PictureInPictureRenderState> void registerPictureInPictureRenderer(
            Class<S> type, Supplier<PictureInPictureRenderer<S>> factory
    ) {
        // Unlike the Fabric and Forge adapters, the state class and the supplier itself go to the
        // event rather than one renderer built here.
        bus.addListener(RegisterPictureInPictureRenderersEvent.class, event -> event.register(type, factory));
    }

    @Override
    public void onClientTick(Consumer<Minecraft> onTick) {
        // Post fires after each client tick; the event object is used only as the trigger.
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, post -> onTick.accept(Minecraft.getInstance()));
    }

    @Override
    public void onJoin(Consumer<Minecraft> onLogin) {
        NeoForge.EVENT_BUS.addListener(
                ClientPlayerNetworkEvent.LoggingIn.class, event -> onLogin.accept(Minecraft.getInstance()));
    }

    @Override
    public void onDisconnect(Consumer<Minecraft> onLogout) {
        NeoForge.EVENT_BUS.addListener(
                ClientPlayerNetworkEvent.LoggingOut.class, event -> onLogout.accept(Minecraft.getInstance()));
    }

    @Override
    public void onSystemMessage(ChatFilter filter) {
        NeoForge.EVENT_BUS.addListener(ClientChatReceivedEvent.System.class, event -> {
            // Cancels only when the filter rejects, and the event's own overlay flag is forwarded
            // so the filter can treat overlay messages differently.
            if (!filter.allow(event.getMessage(), event.isOverlay())) {
                event.setCanceled(true);
            }
        });
    }

    @Override
    public GuiRenderState renderState(GuiGraphicsExtractor graphics) {
        return graphics.guiRenderState;
    }
}
