// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Window;
import com.mojang.renderpearl.api.GpuFormat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;

/** Draws frames: the world (a plain backdrop colour here), the HUD, then the open screen. */
public final class GameRenderer {
    /** The colour that stands for the world behind the GUI. */
    public static final int BACKDROP = 0xFF6F8FAF;
    /** The picture-in-picture renderers; each takes the states of its own class. */
    public final List<PictureInPictureRenderer<?>> pictureInPictureRenderers = new CopyOnWriteArrayList<>();
    private RenderTarget main;

    /** The window's colour target. */
    public RenderTarget mainRenderTarget() {
        Window w = Minecraft.getInstance().getWindow();
        if (main == null || main.width != w.getWidth() || main.height != w.getHeight())
            main = new TextureTarget("main", w.getWidth(), w.getHeight(), GpuFormat.RGBA8_UNORM, null);
        return main;
    }

    /**
     * One frame at the window's size with the mouse at mouseX, mouseY (GUI pixels): hud draws
     * first, then the open screen; then each queued picture-in-picture state goes to its renderer.
     */
    public GuiGraphicsExtractor extractFrame(int mouseX, int mouseY, Consumer<GuiGraphicsExtractor> hud) {
        Minecraft mc = Minecraft.getInstance();
        Window w = mc.getWindow();
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(w.getWidth(), w.getHeight(), w.getGuiScale(), BACKDROP);
        if (!mc.gui.hud.isHidden()) hud.accept(g);
        Screen screen = mc.gui.screen();
        if (screen != null) {
            // The partial tick is always 0 here; the game passes the frame's fraction of a tick.
            screen.extractBackground(g, mouseX, mouseY, 0f);
            screen.extractRenderState(g, mouseX, mouseY, 0f);
        }
        for (PictureInPictureRenderState state : g.guiRenderState.picturesInPicture)
            for (PictureInPictureRenderer<?> r : pictureInPictureRenderers)
                if (r.getRenderStateClass() == state.getClass()) prepare(r, state, g, w.getGuiScale());
        return g;
    }

    @SuppressWarnings("unchecked")
    private static <S extends PictureInPictureRenderState> void prepare(PictureInPictureRenderer<S> r,
            PictureInPictureRenderState state, GuiGraphicsExtractor g, int guiScale) {
        r.prepare((S) state, g.guiRenderState, null, guiScale);
    }
}
