/*
 * Draws the HUD pill each frame from a PillModel. The model is created on the first frame, seeded
 * with the conversation's finish sequence, and updated with the clock time, the conversation
 * status and whether the panel screen is open. The View it returns supplies visibility, collapse,
 * presence, ring, glint, pulse and text alpha, and every size, position and alpha below is derived
 * from those values. Any runtime exception turns the pill off for the rest of this instance's
 * life.
 */
package com.sydetor.client.ui;

import com.sydetor.SydeTorMod;
import com.sydetor.client.ClientSession;
import com.sydetor.core.motion.Easing;
import com.sydetor.core.ui.Conversation;
import com.sydetor.core.ui.PillModel;

import java.util.function.LongSupplier;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

/**
 * The in-world status pill at the top of the screen: the logo with a short
 * status line, collapsing to the logo alone while the panel is open.
 */
public final class StatusPill implements HudElement {
    private static final float HEIGHT = 22;
    private static final float LOGO_HEIGHT = 12;
    private static final float PAD_LEFT = 10;
    private static final float GAP = 7;
    /**
     * The full width is PAD_LEFT + logo + GAP + text + PAD_RIGHT; the collapsed width equals
     * HEIGHT, which makes a circle.
     */
    private static final float PAD_RIGHT = 13;

    /** Replaceable time source; null restores the game clock. */
    private static volatile LongSupplier clock = Util::getMillis;

    public static void setClock(LongSupplier replacement) {
        // A null replacement puts back the game clock, so the field is never null.
        clock = replacement != null ? replacement : Util::getMillis;
    }

    private PillModel model;
    /**
     * Once set, extractRenderState returns at once, so a failing frame is logged only one time.
     */
    private boolean broken;        // one bad frame never repeats

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, DeltaTracker delta) {
        if (broken) return;
        try {
            render(g);
        } catch (RuntimeException e) {
            broken = true;
            SydeTorMod.LOGGER.error("CRAFT AI status pill failed; disabling it", e);
        }
    }

    private void render(GuiGraphicsExtractor g) {
        Minecraft mc = Minecraft.getInstance();
        Conversation conversation = ClientSession.conversation();
        // Built lazily on the first render.
        if (model == null) model = new PillModel(conversation.finishSeq());
        model.reduceMotion(ClientSession.settings().get().reduceMotion());
        boolean panelOpen = mc.gui.screen() instanceof SydeTorScreen;

        PillModel.View v = model.update(clock.getAsLong(),
                conversation.status(), panelOpen);
        if (!v.visible()) return;

        Font font = mc.font;
        String shownText = v.text();
        Conversation.Timing timing = conversation.runTiming();
        // The elapsed-time line is added only while working with known timing; it uses wall-clock
        // time, not the replaceable clock.
        if (shownText != null && v.mode() == PillModel.Mode.WORKING && timing != null) {
            shownText = shownText + "  ·  " + timing.line(System.currentTimeMillis());
        }
        Component label = shownText == null ? null : Theme.ui(shownText);
        float logoW = Logo.widthFor(LOGO_HEIGHT);
        float textW = label == null ? 0 : font.width(label);
        // Capped at the screen width minus 24, which leaves 12 pixels on each side.
        float fullW = Math.min(g.guiWidth() - 24f,
                PAD_LEFT + logoW + GAP + textW + PAD_RIGHT);
        float collapsedW = HEIGHT;
        // collapse 0 gives the full width and 1 gives HEIGHT; the max keeps the pill from ever
        // being narrower than the circle.
        float w = Easing.lerp(Math.max(fullW, collapsedW), collapsedW, v.collapse());
        float cx = g.guiWidth() / 2f;
        float x = cx - w / 2f;
        // presence 0 puts the top at −2 and presence 1 puts it at 8, so the pill slides down as it
        // appears.
        float y = 8f - (1 - v.presence()) * 10; // entrance slide

        // The ring: a single outline expanding outward and fading.
        if (v.ring() >= 0) {
            // A negative ring means no ring; the radius grows from 12.5 to 24.5, and alpha fades
            // in over the first tenth, then decays as (1 − t)^1.5.
            float grow = Easing.outCubic(v.ring());
            float r = HEIGHT / 2 + 1.5f + 12 * grow;
            float a = 0.7f * (float) Math.pow(1 - v.ring(), 1.5)
                    * Easing.smoothstep(v.ring() / 0.10f);
            Glass.pillOutline(g, cx - r, y + HEIGHT / 2 - r, 2 * r, 2 * r, r,
                    Theme.fade(Theme.ACCENT, a * v.presence()), 2);
        }

        Glass.panel(g, x, y, w, HEIGHT, HEIGHT / 2, v.presence());
        // The logo grows slightly while the glint plays.
        float pop = v.glint() >= 0 ? 1 + 0.10f * Easing.bell(v.glint()) : 1f;
        float logoHeight = LOGO_HEIGHT * pop;
        float logoDrawW = Logo.widthFor(logoHeight);
        float logoLeft = Easing.lerp(x + PAD_LEFT, cx - logoDrawW / 2f, v.collapse());
        // While working, the logo's alpha breathes between 0.72 and 1 with the pulse.
        float breathe = v.mode() == PillModel.Mode.WORKING
                ? 0.72f + 0.28f * v.pulse() : 1f;
        // As the pill collapses, the logo shifts left by half its extra popped width, so it stays
        // centred; expanded, it grows only to the right.
        Logo.draw(g, logoLeft - (logoDrawW - logoW) * Easing.lerp(0f, 0.5f, v.collapse()),
                y + (HEIGHT - logoHeight) / 2, logoHeight,
                v.presence() * breathe);
        if (label != null && v.textAlpha() > 0.02f) {
            int color = v.mode() == PillModel.Mode.FAILURE ? Theme.ERR : Theme.TEXT;
            // Text fading below 0.02 is skipped, and the scissor inset of 4 clips it as the pill
            // narrows.
            g.enableScissor(Math.round(x + 4), Math.round(y), Math.round(x + w - 4), Math.round(y + HEIGHT));
            Ui.text(g, font, label, x + PAD_LEFT + logoW + GAP, y + 6.5f + 1,
                    Theme.fade(color, v.presence() * v.textAlpha()));
            g.disableScissor();
        }
        if (v.glint() >= 0) {
            Glass.glint(g, x, y, w, HEIGHT, HEIGHT / 2, v.glint(), v.presence() * Easing.bell(v.glint()) * 1.6f);
        }
    }
}
