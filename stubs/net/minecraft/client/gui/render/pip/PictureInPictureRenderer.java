// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.client.gui.render.pip;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;

/**
 * Draws the picture-in-picture states of one class: each frame, {@link #prepare} runs once for each
 * such state the GUI queued.
 */
public abstract class PictureInPictureRenderer<S extends PictureInPictureRenderState> implements AutoCloseable {
    public abstract Class<S> getRenderStateClass();

    /** Renders the state into a texture and places it in the GUI; nothing reaches a GPU here. */
    public void prepare(S state, GuiRenderState guiRenderState, FeatureRenderDispatcher features, int guiScale) {
        // Passes a null node collector and adds nothing to guiRenderState, unlike the game.
        renderToTexture(state, new PoseStack(), null);
    }

    protected abstract void renderToTexture(S state, PoseStack poseStack, SubmitNodeCollector nodeCollector);

    protected abstract String getTextureLabel();

    @Override
    public void close() {
    }
}
