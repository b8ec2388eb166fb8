/*
 * Adapts each ClientPlatform hook to the matching Fabric API registry or event, so shared code
 * never touches Fabric types. Every method registers its callback at once and returns, and the
 * callback runs later whenever Fabric fires that event. Event arguments the shared callbacks do
 * not take, such as the connection handler and packet sender, are dropped before forwarding.
 */
package com.sydetor.client.platform.fabric;

import com.sydetor.core.ClientPlatform;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.PictureInPictureRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;
import net.minecraft.resources.Identifier;

public final class FabricClientPlatform implements ClientPlatform {
    @Override
    public void registerKeyMapping(KeyMapping keyMapping) {
        KeyMappingHelper.registerKeyMapping(keyMapping);
    }

    @Override
    public void registerHudLayer(Identifier id, HudRenderer renderer) {
        // addLast appends the layer after every element registered so far, so it is drawn on top
        // of them.
        HudElementRegistry.addLast(id, (graphics, deltaTracker) -> renderer.render(graphics, deltaTracker));
    }

    @Override
    public <S extends PictureInPictureRenderState> void registerPictureInPictureRenderer(Class<S> type, Supplier<PictureInPictureRenderer<S>> factory) {
        // factory.get() runs each time the registry asks for a renderer, so each request gets
        // whatever instance the supplier returns.
        PictureInPictureRendererRegistry.register(context -> factory.get());
    }

    @Override
    public void onClientTick(Consumer<Minecraft> onTick) {
        // END_CLIENT_TICK hands the client instance to the callback once per tick, after that
        // tick's work.
        ClientTickEvents.END_CLIENT_TICK.register(onTick::accept);
    }

    @Override
    public void onJoin(Consumer<Minecraft> onLogin) {
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> onLogin.accept(client));
    }

    @Override
    public void onDisconnect(Consumer<Minecraft> onLogout) {
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> onLogout.accept(client));
    }

    @Override
    public void onSystemMessage(ChatFilter filter) {
        // ALLOW_GAME drops the message when a listener returns false, so the filter's answer
        // passes through unchanged: true keeps the message.
        ClientReceiveMessageEvents.ALLOW_GAME.register((message, overlay) -> filter.allow(message, overlay));
    }

    @Override
    public GuiRenderState renderState(GuiGraphicsExtractor graphics) {
        return graphics.guiRenderState;
    }
}
