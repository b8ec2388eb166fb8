package com.sydetor.client.ui;

import com.sydetor.SydeTorMod;
import com.mojang.blaze3d.framegraph.FrameGraphBuilder;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.resource.CrossFrameResourcePool;
import com.mojang.blaze3d.resource.ResourceHandle;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.textures.FilterMode;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;
import net.minecraft.client.renderer.state.gui.BlitRenderState;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fc;
import org.jspecify.annotations.Nullable;

/**
 * The frosted backdrop behind glass panels. A picture-in-picture renderer: each
 * frosted panel queues a {@link State}, and {@link #prepare} runs the
 * {@code sydetor:glass_blur} post chain over the main render target into a cached
 * result target, then blits that result back under the panel's rounded rect.
 *
 * A missing or broken chain sets the failed flag instead of crashing; panels then
 * fall back to the plain translucent fill in {@link com.sydetor.client.ui.Glass#panel}.
 */
public final class GlassBackdrop extends PictureInPictureRenderer<GlassBackdrop.State> {
    /** One frosted rect awaiting its blur: where it lands on the GUI + how to sample it back. */
    public record State(
        int x0, int y0, int x1, int y1,   // post-pose (GUI-unit) bounds, for PIP culling
        Matrix3x2fc pose,                 // GUI pose when queued
        int devX, int devY, int devW, int devH, // device-pixel rect to draw (guiScale-1 space)
        int devRadius,                    // corner radius in device pixels
        int alpha,
        @Nullable ScreenRectangle scissorArea,
        @Nullable ScreenRectangle bounds
    ) implements PictureInPictureRenderState {
        @Override
        public float scale() {
            return 1.0f;
        }
    }

    private static volatile boolean failed;
    private static volatile boolean working;

    /** Whether the last {@link #prepare} produced a blurred frame and the chain has not failed. */
    public static boolean isWorking() {
        return working && !failed;
    }

    /** True once the blur has failed. */
    public static boolean hasFailed() {
        return failed;
    }

    /** Clears the failed and working flags so the blur is tried again. */
    public static void reset() {
        failed = false;
        working = false;
    }

    private static final Identifier CHAIN = Identifier.fromNamespaceAndPath("sydetor", "glass_blur");
    /** Id of the result target inside the post chain. */
    private static final Identifier RESULT_ID = Identifier.fromNamespaceAndPath("sydetor", "glass");
    /** Fixed size of the blur result target. */
    private static final int RESULT_W = 480;
    private static final int RESULT_H = 270;

    private final CrossFrameResourcePool pool = new CrossFrameResourcePool(3);
    private @Nullable TextureTarget result;

    /**
     * Queue one frosted panel. Device rect: the panel's guiScale-1 space is the
     * GUI pose scaled {@code 1/guiScale}. GUI bounds are rounded outward to the
     * enclosing box.
     */
    static State request(
        Matrix3x2fc pose, int devX, int devY, int devW, int devH, int devRadius, int guiScale, float opacity
    ) {
        // Bounds are rounded outward to GUI units: floor for the start and ceiling (negated
        // floorDiv) for the end, so the culling box always encloses the device rect.
        int x0 = Math.floorDiv(devX, guiScale);
        int y0 = Math.floorDiv(devY, guiScale);
        int x1 = -Math.floorDiv(-(devX + devW), guiScale);
        int y1 = -Math.floorDiv(-(devY + devH), guiScale);
        // The pose is copied because the caller keeps changing its own matrix after queueing.
        Matrix3x2f copy = new Matrix3x2f(pose);
        int alpha = Math.max(0, Math.min(255, Math.round(255f * opacity)));
        return new State(
            x0, y0, x1, y1, copy,
            devX, devY, devW, devH, devRadius, alpha,
            null,
            PictureInPictureRenderState.getBounds(x0, y0, x1, y1, copy, null)
        );
    }

    @Override
    public Class<State> getRenderStateClass() {
        return State.class;
    }

    @Override
    public void prepare(
        State state, GuiRenderState guiRenderState, FeatureRenderDispatcher featureRenderDispatcher, int guiScale
    ) {
        // After a failure every later request is skipped until reset clears the flag.
        if (failed) {
            working = false;
            return;
        }
        try {
            draw(state, guiRenderState, guiScale);
        } catch (RuntimeException | LinkageError err) {
            failed = true;
            working = false;
            SydeTorMod.LOGGER.error("CRAFT AI glass blur failed; falling back to plain translucent glass", err);
        }
    }

    private void draw(State state, GuiRenderState guiRenderState, int guiScale) {
        Minecraft mc = Minecraft.getInstance();
        RenderTarget main = mc.gameRenderer.mainRenderTarget();
        // With no colour texture or a window under 8 pixels there is nothing to blur; this is not
        // counted as a failure.
        if (main.getColorTexture() == null || main.width < 8 || main.height < 8) {
            working = false;
            return;
        }

        PostChain chain = mc.getShaderManager().getPostChain(CHAIN, Set.of(PostChain.MAIN_TARGET_ID, RESULT_ID));
        if (chain == null) {
            // A chain that cannot load is marked failed so it is not looked up again every frame.
            failed = true;
            working = false;
            SydeTorMod.LOGGER.error("CRAFT AI glass blur: the post effect {} could not be loaded", CHAIN);
            return;
        }
        // The result target is made once at a fixed 480x270 size and reused until close.
        if (result == null) {
            result = new TextureTarget("CRAFT AI glass", RESULT_W, RESULT_H, GpuFormat.RGBA8_UNORM, null);
        }

        FrameGraphBuilder frame = new FrameGraphBuilder();
        final Map<Identifier, ResourceHandle<RenderTarget>> handles = new HashMap<>();
        handles.put(PostChain.MAIN_TARGET_ID, frame.importExternal("main", main));
        handles.put(RESULT_ID, frame.importExternal("glass", result));
        // The bundle lets the chain swap in its own handles for these ids as it builds the frame.
        chain.addToFrame(frame, main.width, main.height, new PostChain.TargetBundle() {
            @Override
            public void replace(Identifier id, ResourceHandle<RenderTarget> handle) {
                handles.put(id, handle);
            }

            @Override
            public @Nullable ResourceHandle<RenderTarget> get(Identifier id) {
                return handles.get(id);
            }
        });
        frame.execute(pool);
        // The pool ends its frame after each execute so held targets age out over its three-frame
        // window.
        pool.endFrame();

        // Scanline the rounded rect: one blit per run of rows sharing the same
        // corner inset, so the frosted fill follows the rounded corners.
        int pw = state.devW();
        int ph = state.devH();
        // Blits use the queued pose scaled 1/guiScale, the same device-pixel space Glass draws in.
        Matrix3x2f dev = new Matrix3x2f(state.pose()).scale(1.0f / guiScale);
        // Radius is clamped the same way as in Glass so blit rows line up with the tint.
        int radius = Math.min(state.devRadius(), Math.min(pw, ph) / 2);
        TextureSetup setup = TextureSetup.singleTexture(
            result.getColorTextureView(),
            RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR)
        );
        int color = ARGB.color(state.alpha(), 255, 255, 255);

        int runStart = 0;
        int runInset = (int) Math.ceil(Glass.inset(0, ph, radius));
        for (int row = 1; row <= ph; row++) {
            // Past the last row the inset is -1, which never equals a real inset and forces the
            // last run to flush.
            int inset = row == ph ? -1 : (int) Math.ceil(Glass.inset(row, ph, radius));
            if (inset != runInset) {
                strip(guiRenderState, setup, dev, state, main.width, main.height, runStart, row, runInset, color);
                runStart = row;
                runInset = inset;
            }
        }
        working = true;
    }

    private static void strip(
        GuiRenderState guiRenderState, TextureSetup setup, Matrix3x2f dev, State state,
        int screenW, int screenH, int rowFrom, int rowTo, int inset, int color
    ) {
        int pw = state.devW();
        // Strips with no rows, or so inset that no width is left, are skipped.
        if (rowTo <= rowFrom || pw - 2 * inset <= 0) {
            return;
        }
        // UVs sample the source at the strip's own screen position, so the blur lines up behind
        // the panel.
        float u0 = (float) (state.devX() + inset) / screenW;
        float u1 = (float) (state.devX() + pw - inset) / screenW;
        // V is flipped because texture rows run bottom-up while GUI rows run top-down.
        float v0 = 1.0f - (float) (state.devY() + rowFrom) / screenH;
        float v1 = 1.0f - (float) (state.devY() + rowTo) / screenH;
        guiRenderState.addBlitToCurrentLayer(new BlitRenderState(
            RenderPipelines.GUI_TEXTURED,
            setup,
            dev,
            state.devX() + inset, state.devY() + rowFrom,
            state.devX() + pw - inset, state.devY() + rowTo,
            u0, u1, v0, v1,
            color,
            null
        ));
    }

    @Override
    protected void renderToTexture(State state, PoseStack poseStack, SubmitNodeCollector nodeCollector) {
        // the blur render lives in prepare(); nothing to capture here
    }

    @Override
    protected String getTextureLabel() {
        return "CRAFT AI glass backdrop";
    }

    @Override
    public void close() {
        if (result != null) {
            result.destroyBuffers();
            result = null;
        }
        // The pool is closed after the result target and before the parent releases its own
        // resources.
        pool.close();
        super.close();
    }
}
