/*
 * Draws a hexagon icon 104 logical units wide and 120 tall straight in physical pixels, filling
 * one horizontal span per pixel row through ShapeRenderer.fillSpan. Each row's centre is mapped
 * back to icon-local y, with 0 at the middle. That y picks the row's band: one tone in the top
 * band, three tones in the middle band split by a narrowing centre strip, and two tones below,
 * split at the vertical centre line. Icons 22 pixels or taller also get an overlay of a slanted
 * filled band and two square-stamped strokes.
 */
package com.sydetor.core;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.ARGB;

/** Draws a three-tone hexagon icon from pixel spans, with an overlay when it is large enough. */
public final class ClockRenderer {

    private ClockRenderer() {}

    /**
     * Gives the width for a height using the 104:120 ratio; for example, size 30 gives 26.
     */
    public static float widthFor(float size) {
        return size * 104f / 120f;
    }

    public static void drawClock(GuiGraphicsExtractor extractor, float x, float y, float size, float alpha) {
        float scale = ShapeRenderer.guiScale();
        int px = Math.round(size * scale);
        // Returns before pushMatrix, so nothing is drawn and the pose stack is left unchanged for
        // icons under 6 pixels or alpha of 0.01 and below.
        if (px < 6 || alpha <= 0.01f) return;
        int left = Math.round(x * scale), top = Math.round(y * scale);
        // Physical pixels per logical unit; for example, px 60 gives 0.5.
        float pixelScale = px / 120f;
        int a = Math.round(255 * Math.min(1f, alpha));

        extractor.pose().pushMatrix();
        // Cancels the GUI scale so every fill below is in physical pixels; the popMatrix at the
        // end restores it.
        extractor.pose().scale(1f / scale, 1f / scale);
        for (int row = 0; row < px; row++) {
            // Uses the row centre; for example, pixelScale 0.5 and row 0 give 1 - 60 = -59, and
            // the last row of a 60 px icon gives 59.
            float y2 = (row + 0.5f) / pixelScale - 60f;      // icon-local y in logical units
            float hw = halfWidthAt(y2), notch = edgeOffset(y2);
            int py = top + row;
            if (y2 < -30f) { drawSector(extractor, left, py, pixelScale, -hw, hw, 0xC9B0FF, a); }
            else if (y2 < 0f) {
                // Between y -30 and 0 the notch shrinks from 52 to 0, so the centre strip narrows
                // as the side tones widen.
                drawSector(extractor, left, py, pixelScale, -notch, notch, 0xC9B0FF, a);
                drawSector(extractor, left, py, pixelScale, -hw, -notch, 0x8C5CF5, a);
                drawSector(extractor, left, py, pixelScale, notch, hw, 0x5231B8, a);
            } else {
                drawSector(extractor, left, py, pixelScale, -hw, 0f, 0x8C5CF5, a);
                drawSector(extractor, left, py, pixelScale, 0f, hw, 0x5231B8, a);
            }
        }
        // The overlay is drawn inside the same pose push, so it also uses physical pixels.
        if (px >= 22) drawOverlay(extractor, left, top, pixelScale, a);
        extractor.pose().popMatrix();
    }

    private static void drawOverlay(GuiGraphicsExtractor extractor, int left, int top, float pixelScale, int a) {
        int gold = ARGB.color(a, 0xFF, 0xC8, 0x57);
        // Each pixel column from logical x 64.5 to 78 gets a 24-unit-tall fill, and its top drops
        // by about 0.58 per unit of x, which makes a slanted band.
        for (int x = Math.round(64.5f * pixelScale); x < Math.round(78f * pixelScale); x++) {
            float logicalX = x / pixelScale;
            float topY = 10.8f - (logicalX - 52f - 12.5f) * 0.5777778f;
            extractor.fill(left + x, top + Math.round((topY + 60f) * pixelScale),
                    left + x + 1, top + Math.round((topY + 24f + 60f) * pixelScale), gold);
        }
        int strokeColor = ARGB.color(a, 0xF1, 0xEF, 0xFA);
        // Stroke width is at least one pixel, so it never vanishes at small scales.
        int strokeWidth = Math.max(1, Math.round(5.5f * pixelScale));
        // The two strokes share the point (-19.8, 18.6), so they join into one bent line.
        drawStroke(extractor, left, top, pixelScale, -38.5f, -4.2f, -19.8f, 18.6f, strokeWidth, strokeColor);
        drawStroke(extractor, left, top, pixelScale, -19.8f, 18.6f, -38.5f, 19.8f, strokeWidth, strokeColor);
    }

    private static void drawStroke(GuiGraphicsExtractor extractor, int left, int top, float pixelScale,
            float x1, float y1, float x2, float y2, int width, int color) {
        float dx = (x2 - x1) * pixelScale, dy = (y2 - y1) * pixelScale;
        // The step count equals the longer axis in pixels, so stamps sit at most one pixel apart;
        // at pixelScale 0.5 the first stroke has dx 9.35 and dy 11.4, which gives 12 steps.
        int steps = Math.max(1, (int) Math.ceil(Math.max(Math.abs(dx), Math.abs(dy))));
        for (int i = 0; i <= steps; i++) {
            // Adding 52 and 60 turns centre-relative coordinates into box coordinates, and the
            // square is centred on each point.
            float x = (52f + x1) * pixelScale + dx * i / steps;
            float y = (60f + y1) * pixelScale + dy * i / steps;
            int px = left + Math.round(x - width / 2f), py = top + Math.round(y - width / 2f);
            extractor.fill(px, py, px + width, py + width, color);
        }
    }

    private static void drawSector(GuiGraphicsExtractor extractor, int left, int py, float pixelScale,
            float from, float to, int rgb, int alpha) {
        // Empty or inverted spans are skipped; this happens at y -30, where the notch equals the
        // half width.
        if (to <= from) return;
        ShapeRenderer.fillSpan(extractor, left, py, (52f + from) * pixelScale, (52f + to) * pixelScale,
                ARGB.color(alpha, rgb >> 16 & 0xFF, rgb >> 8 & 0xFF, rgb & 0xFF));
    }

    /** Half width of the hexagon at a logical y; the shape spans x from 0 to 104 in logical units. */
    private static float halfWidthAt(float y) {
        // Half width grows linearly from 0 at y -60 to 52 at y -30; for example, y -45 gives 26.
        if (y < -30f) return Math.max(0f, 52f * (y + 60f) / 30f);
        if (y <= 30f) return 52f;
        return Math.max(0f, 52f * (60f - y) / 30f);
    }

    /**
     * Equals the half width in the top band, so the centre tone fills the whole row; in the middle
     * band it falls from 52 to 0, and below it is 0.
     */
    private static float edgeOffset(float y) { return y < -30f ? halfWidthAt(y) : y < 0f ? -52f * y / 30f : 0f; }
}
