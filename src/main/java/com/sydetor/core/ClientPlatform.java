package com.sydetor.core;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * The client hooks the shared code needs from a mod loader; one adapter per loader maps them onto
 * its own events and registries.
 */
public interface ClientPlatform {
    void registerKeyMapping(KeyMapping keyMapping);

    void registerHudLayer(Identifier id, HudRenderer renderer);

    <S extends PictureInPictureRenderState> void registerPictureInPictureRenderer(
            Class<S> type, Supplier<PictureInPictureRenderer<S>> factory);

    /**
     * Called once per client tick with the client instance.
     */
    void onClientTick(Consumer<Minecraft> onTick);

    /**
     * Runs on joining a world or server.
     */
    void onJoin(Consumer<Minecraft> onLogin);

    /**
     * Runs on leaving one; ClientBootstrap also clears session state here.
     */
    void onDisconnect(Consumer<Minecraft> onLogout);

    /**
     * The filter sees each system message the loader reports; returning false hides it.
     */
    void onSystemMessage(ChatFilter filter);

    /** The GUI render state behind the graphics, which each loader exposes in its own way. */
    GuiRenderState renderState(GuiGraphicsExtractor graphics);

    /** Draws one HUD layer. */
    @FunctionalInterface
    interface HudRenderer {
        void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker);
    }

    /** Decides whether a system chat message is shown: true keeps it. */
    @FunctionalInterface
    interface ChatFilter {
        boolean allow(Component message, boolean overlay);
    }
}
