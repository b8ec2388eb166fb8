/*
 * Adapts each ClientPlatform hook to a Forge event by adding a listener to that event's own BUS.
 * Registration methods only queue a listener, so they take effect when Forge later fires the
 * matching registration event and must be called before it fires. The tick and connection events
 * carry no client reference here, so each listener fetches Minecraft.getInstance() itself.
 */
package com.sydetor.client.platform.forge;

import com.sydetor.core.ClientPlatform;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;
import net.minecraft.resources.Identifier;
import net.minecraftforge.client.event.AddGuiOverlayLayersEvent;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterPictureInPictureRendererEvent;
import net.minecraftforge.client.event.SystemMessageReceivedEvent;
import net.minecraftforge.event.TickEvent;

public final class ForgeClientPlatform implements ClientPlatform {
    /**
     * Package-private, so instances come only from code in this package such as ForgeClientMain.
     */
    ForgeClientPlatform() {}

    @Override
    public void registerKeyMapping(KeyMapping keyMapping) {
        RegisterKeyMappingsEvent.BUS.addListener(event -> event.register(keyMapping));
    }

    @Override
    public void registerHudLayer(Identifier id, HudRenderer renderer) {
        // The layer is drawn only while the condition holds, so it is skipped whenever the HUD is
        // hidden.
        AddGuiOverlayLayersEvent.BUS.addListener(event -> event.getLayeredDraw().addWithCondition(
                id,
                renderer::render,
                () -> !Minecraft.getInstance().gui.hud.isHidden()));
    }

    @Override
    public <S extends PictureInPictureRenderState> void registerPictureInPictureRenderer(
            Class<S> type, Supplier<PictureInPictureRenderer<S>> factory
    ) {
        // factory.get() is called each time the registration event fires, and that one built
        // renderer is registered.
        RegisterPictureInPictureRendererEvent.BUS.addListener(event -> event.register(factory.get()));
    }

    @Override
    public void onClientTick(Consumer<Minecraft> onTick) {
        TickEvent.ClientTickEvent.Post.BUS.addListener(post -> onTick.accept(Minecraft.getInstance()));
    }

    @Override
    public void onJoin(Consumer<Minecraft> onLogin) {
        ClientPlayerNetworkEvent.LoggingIn.BUS.addListener(event -> onLogin.accept(Minecraft.getInstance()));
    }

    @Override
    public void onDisconnect(Consumer<Minecraft> onLogout) {
        ClientPlayerNetworkEvent.LoggingOut.BUS.addListener(event -> onLogout.accept(Minecraft.getInstance()));
    }

    /**
     * Negating the filter's answer turns a rejection into a cancelled message; this event gives no
     * overlay flag, so false is always passed.
     */
    @Override
    public void onSystemMessage(ChatFilter filter) {
        // Returning true cancels the message.
        SystemMessageReceivedEvent.BUS.addListener(event -> !filter.allow(event.getMessage(), false));
    }

    @Override
    public GuiRenderState renderState(GuiGraphicsExtractor graphics) {
        return graphics.getRenderState();
    }
}
