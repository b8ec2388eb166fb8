/*
 * Draws small one-colour icons in physical pixels: draw cancels the GUI scale, turns position and
 * size into pixels with an 8-pixel minimum, and dispatches on the enum. Each shape routine walks
 * pixel rows and sends horizontal spans to ShapeRenderer.fillSpan, working rows out from line and
 * circle formulas. The arrow instead reads per-size coverage masks from ArcCoverage, kept in a
 * static map. A colour with zero alpha returns before any pose change.
 */
package com.sydetor.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.ARGB;

/** Vector icons drawn as horizontal pixel spans at GUI-pixel resolution. */
final class Icons {

    enum IconType { SPARK, GRID, CLOCK, SLIDERS, ARROW_UP, CHEVRON, MIC }

    private Icons() {}

    static void draw(GuiGraphicsExtractor extractor, IconType type, float x, float y, float size, int color) {
        // Only the alpha byte is tested; any non-zero alpha draws.
        if ((color >>> 24) == 0) return;
        float scale = ShapeRenderer.guiScale();
        int px = Math.round(x * scale), py = Math.round(y * scale);
        // Icons are never drawn smaller than 8 physical pixels, even for tiny sizes.
        int pSize = Math.max(8, Math.round(size * scale));
        extractor.pose().pushMatrix();
        extractor.pose().scale(1f / scale, 1f / scale);
        switch (type) {
            case SPARK -> drawSpark(extractor, px, py, pSize, color);
            case GRID -> drawGrid(extractor, px, py, pSize, color);
            case CLOCK -> drawClock(extractor, px, py, pSize, color);
            case SLIDERS -> drawSliders(extractor, px, py, pSize, color);
            case ARROW_UP -> drawArrowUp(extractor, px, py, pSize, color);
            case CHEVRON -> drawChevron(extractor, px, py, pSize, color);
            case MIC -> drawMic(extractor, px, py, pSize, color);
        }
        extractor.pose().popMatrix();
    }

    /** Sparkle: a vertical four-point star, drawn by coverage over the full icon box. */
    private static void drawSpark(GuiGraphicsExtractor extractor, int px, int py, int pSize, int color) {
        float half = pSize / 2f;
        for (int row = 0; row < pSize; row++) {
            float cy = row + 0.5f;
            // Distance from the vertical middle, scaled to 0 at the centre row and 1 at the top
            // and bottom edges.
            float t = Math.abs(cy - half) / half;
            // The larger of a thin taper and a wide bulge that only exists while t < 1/3.6; at t 0
            // this gives the full half width, and at t 0.5 only about 0.045 of it.
            float waist = Math.max(half * 0.24f * (float) Math.pow(1f - t, 2.4), half * (float) Math.pow(Math.max(0f, 1f - t * 3.6f), 1.5f));
            // Rows whose half width is 0.05 pixel or less are skipped near the tips.
            if (waist <= 0.05f) continue;
            ShapeRenderer.fillSpan(extractor, px, py + row, half - waist, half + waist, color);
        }
    }

    /** Blocks: 2x2 grid of rounded squares. */
    private static void drawGrid(GuiGraphicsExtractor extractor, int px, int py, int pSize, int color) {
        // Two 0.4 cells and a 0.12 gap leave 0.08 of the box, split evenly as margin; for example,
        // pSize 10 gives cell 4, gap 1.2 and margin 0.4.
        float cell = pSize * 0.4f, gap = pSize * 0.12f, ox = (pSize - 2 * cell - gap) / 2f, oy = ox;
        float radius = cell * 0.28f;
        for (int row = 0; row < 2; row++) {
            for (int col = 0; col < 2; col++) {
                float cx = ox + col * (cell + gap);
                // Row offsets are rounded to whole pixels, while the column offset stays
                // fractional for fillSpan.
                int cy = Math.round(oy + row * (cell + gap));
                int cellPx = Math.round(cell);
                for (int k = 0; k < cellPx; k++) {
                    // Each pixel row of a cell is narrowed on both sides by the edgeInset value
                    // for that row, which rounds the corners.
                    float inset = ShapeRenderer.edgeInset(k, cellPx, Math.round(radius));
                    ShapeRenderer.fillSpan(extractor, px, py + cy + k, cx + inset, cx + cell - inset, color);
                }
            }
        }
    }

    /** Clock: a circle ring with two hands. */
    private static void drawClock(GuiGraphicsExtractor extractor, int px, int py, int pSize, int color) {
        // The ring's outer radius is 0.46 of the box, and its thickness is 10% with a floor of 1.2
        // pixels.
        float cx = pSize / 2f, cy = pSize / 2f, outer = pSize * 0.46f, thickness = Math.max(1.2f, pSize * 0.1f);
        float inner = outer - thickness;
        for (int row = 0; row < pSize; row++) {
            float relY = row + 0.5f - cy;
            if (Math.abs(relY) > outer) continue;
            // Half chord from Pythagoras at this row's distance from the centre.
            float halfOuter = (float) Math.sqrt(outer * outer - relY * relY);
            // Rows that cross the hole draw two ring segments, while rows above and below it draw
            // one solid chord.
            if (Math.abs(relY) < inner) {
                float halfInner = (float) Math.sqrt(inner * inner - relY * relY);
                ShapeRenderer.fillSpan(extractor, px, py + row, cx - halfOuter, cx - halfInner, color);
                ShapeRenderer.fillSpan(extractor, px, py + row, cx + halfInner, cx + halfOuter, color);
            } else {
                ShapeRenderer.fillSpan(extractor, px, py + row, cx - halfOuter, cx + halfOuter, color);
            }
            // two hands
            if (relY < 0 && relY > -pSize * 0.27f) ShapeRenderer.fillSpan(extractor, px, py + row, cx - thickness / 2, cx + thickness / 2, color);
            // Hour hand: a horizontal bar from the centre to the right, drawn on rows within half
            // a thickness of the middle.
            if (Math.abs(relY) < thickness / 2) ShapeRenderer.fillSpan(extractor, px, py + row, cx, cx + pSize * 0.2f, color);
        }
    }

    /** Sliders: three horizontal bars with knobs at different positions. */
    private static void drawSliders(GuiGraphicsExtractor extractor, int px, int py, int pSize, int color) {
        float thickness = Math.max(1.2f, pSize * 0.09f);
        // Per bar, rows holds the vertical centre and knobs the knob's horizontal position, both
        // as fractions of the size.
        float[] rows = {0.24f, 0.5f, 0.76f}, knobs = {0.3f, 0.68f, 0.44f};
        float knobRadius = pSize * 0.13f;
        for (int bar = 0; bar < 3; bar++) {
            float cy = rows[bar] * pSize;
            for (int row = 0; row < pSize; row++) {
                float relY = row + 0.5f - cy;
                // The track is drawn at 75% of the colour's alpha, so the full-alpha knob stands
                // out over it.
                if (Math.abs(relY) <= thickness / 2) ShapeRenderer.fillSpan(extractor, px, py + row, pSize * 0.06f, pSize * 0.94f, ARGB.multiplyAlpha(color, 0.75f));
                if (Math.abs(relY) <= knobRadius) {
                    float halfW = (float) Math.sqrt(knobRadius * knobRadius - relY * relY);
                    ShapeRenderer.fillSpan(extractor, px, py + row, knobs[bar] * pSize - halfW, knobs[bar] * pSize + halfW, color);
                }
            }
        }
    }

    /** Arrow-up: drawn from cached per-size coverage masks. */
    private static final Map<Integer, float[][]> maskCache = new HashMap<>();

    private static void drawArrowUp(GuiGraphicsExtractor extractor, int px, int py, int pSize, int color) {
        // Masks are computed on first use for each pixel size and kept for the life of the class,
        // one map entry per distinct size.
        float[][] masks = maskCache.computeIfAbsent(pSize, ArcCoverage::compute);
        for (int row = 0; row < pSize; row++) {
            float[] coverage = masks[row];
            // Runs of fully-covered pixels are blitted in bulk; only the ramp pixels get 1px spans.
            for (int col = 0; col < pSize; ) {
                // Coverage under 0.02 counts as empty.
                if (coverage[col] < 0.02f) { col++; continue; }
                int start = col;
                while (col < pSize && coverage[col] >= 0.98f) col++;
                if (col > start) {
                    ShapeRenderer.fillSpan(extractor, px, py + row, start, col, color);
                } else {
                    // A partly covered pixel gets a span as wide as its coverage; for example, 0.4
                    // gives start to start + 0.4.
                    ShapeRenderer.fillSpan(extractor, px, py + row, start, start + coverage[start], color);
                    // Only this branch advances col by hand; the run branch already moved it past
                    // the run.
                    col++;
                }
            }
        }
    }

    /** Microphone: a capsule body with a U-shaped stand and a foot. */
    private static void drawMic(GuiGraphicsExtractor extractor, int px, int py, int pSize, int color) {
        float centerX = pSize / 2f, thickness = Math.max(1.2f, pSize * 0.1f);
        // The capsule runs from 0.04 to 0.58 of the size, with end caps of radius 0.17.
        float capRadius = pSize * 0.17f, capTop = pSize * 0.04f, capBottom = pSize * 0.58f;
        float armCenterY = pSize * 0.42f, armRadius = pSize * 0.34f, armInner = armRadius - thickness;
        float standTop = pSize * 0.88f;
        for (int row = 0; row < pSize; row++) {
            float cy = row + 0.5f;
            // capsule
            if (cy >= capTop && cy <= capBottom) {
                float relY = cy - (capTop + capRadius);
                // relY is negative inside the top cap, 0 along the straight middle, and positive
                // inside the bottom cap; for example, pSize 20 and cy 6.5 give relY 0 and the full
                // radius 3.4.
                if (relY >= 0) relY = Math.max(cy - (capBottom - capRadius), 0);
                // Clamping to 0 keeps the square root real at the very ends.
                float halfW = (float) Math.sqrt(Math.max(0, capRadius * capRadius - relY * relY));
                ShapeRenderer.fillSpan(extractor, px, py + row, centerX - halfW, centerX + halfW, color);
            }
            // stand arc: lower half ring
            float relY = cy - armCenterY;
            // Only rows at or below the arc's centre are drawn, so the ring becomes a U under the
            // capsule.
            if (relY >= 0 && relY <= armRadius) {
                float halfO = (float) Math.sqrt(armRadius * armRadius - relY * relY);
                if (relY < armInner) {
                    float halfI = (float) Math.sqrt(armInner * armInner - relY * relY);
                    ShapeRenderer.fillSpan(extractor, px, py + row, centerX - halfO, centerX - halfI, color);
                    ShapeRenderer.fillSpan(extractor, px, py + row, centerX + halfI, centerX + halfO, color);
                } else {
                    ShapeRenderer.fillSpan(extractor, px, py + row, centerX - halfO, centerX + halfO, color);
                }
            }
            // vertical stem
            if (cy > armCenterY + armRadius - 0.5f && cy < standTop) {
                ShapeRenderer.fillSpan(extractor, px, py + row, centerX - thickness / 2, centerX + thickness / 2, color);
            }
            // foot
            if (cy >= standTop && cy < standTop + thickness) ShapeRenderer.fillSpan(extractor, px, py + row, centerX - pSize * 0.2f, centerX + pSize * 0.2f, color);
        }
    }

    /** Plain `>` chevron for quick-prompt rows. */
    private static void drawChevron(GuiGraphicsExtractor extractor, int px, int py, int pSize, int color) {
        float thickness = Math.max(1.3f, pSize * 0.14f);
        float half = pSize * 0.3f;
        for (int row = 0; row < pSize; row++) {
            float relY = Math.abs(row + 0.5f - pSize / 2f);
            if (relY > half) continue;
            // The left edge moves right toward the middle row, from 0.32 to 0.62 of the size,
            // which puts the point on the right.
            float left = pSize * 0.32f + (half - relY);
            ShapeRenderer.fillSpan(extractor, px, py + row, left, left + thickness, color);
        }
    }
}
