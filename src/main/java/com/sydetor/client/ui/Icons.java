/*
 * Draws small UI icons directly in device pixels. `draw` turns the GUI position and size into
 * device pixels using the GUI scale, then scales the pose by 1/s so fills land one-to-one on
 * screen. It then hands off to one rasteriser per icon. Each rasteriser walks the n rows of an
 * n-by-n box and emits horizontal spans via `Glass.interval`, with x values measured from x0. The
 * matrix push in `draw` is always balanced by a pop after the switch.
 */
package com.sydetor.client.ui;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.ARGB;

/**
 * Icons rasterised row by row at the display's scale, so they stay as crisp as the glyphs
 * beside them.
 */
final class Icons {
    enum Icon { SPARK, GRID, CLOCK, SLIDERS, ARROW_UP, CHEVRON }

    private Icons() {}

    /** @param gsize the icon's width in GUI px, as laid out. */
    static void draw(GuiGraphicsExtractor g, Icon icon, float gx, float gy, float gsize, int argb) {
        // A colour whose alpha byte is zero draws nothing, so the pose is never touched for it.
        if (argb >>> 24 == 0) return;
        float s = Glass.guiScale();
        int x0 = Math.round(gx * s);
        int y0 = Math.round(gy * s);
        // The icon is never smaller than 8 device px. For example, gsize 10 at scale 2 gives n =
        // 20, while at scale 0.5 it gives max(8, 5) = 8.
        int n = Math.max(8, Math.round(gsize * s));
        g.pose().pushMatrix();
        g.pose().scale(1 / s, 1 / s);
        switch (icon) {
            case SPARK -> spark(g, x0, y0, n, argb);
            case GRID -> grid(g, x0, y0, n, argb);
            case CLOCK -> clock(g, x0, y0, n, argb);
            case SLIDERS -> sliders(g, x0, y0, n, argb);
            case ARROW_UP -> arrowUp(g, x0, y0, n, argb);
            case CHEVRON -> chevron(g, x0, y0, n, argb);
        }
        g.pose().popMatrix();
    }

    /** Four-pointed star: long vertical stroke, short horizontal one. */
    private static void spark(GuiGraphicsExtractor g, int x0, int y0, int n, int color) {
        float c = n / 2F;
        for (int y = 0; y < n; y++) {
            // dy is the row centre's distance from the middle, and a normalises it from 0 at the
            // centre to 1 at the edge.
            float dy = y + 0.5F - c;
            float a = Math.abs(dy) / c;
            float vertical = c * 0.24F * (float) Math.pow(1 - a, 2.4);
            // The horizontal arm is non-zero only while a < 1/3.6, so it is a short band. For n =
            // 20 at the centre row (a = 0.05), horizontal ≈ 7.4 and vertical ≈ 2.1, so the row
            // half-width is 7.4.
            float horizontal = c * (float) Math.pow(Math.max(0, 1 - a * 3.6F), 1.5);
            float w = Math.max(vertical, horizontal);
            if (w > 0.05F) Glass.interval(g, x0, y0 + y, c - w, c + w, color);
        }
    }

    /** 2x2 tile grid with rounded corners. */
    private static void grid(GuiGraphicsExtractor g, int x0, int y0, int n, int color) {
        float q = n * 0.40F;
        float gap = n * 0.12F;
        // The margin centres the 2x2 block. For n = 20: q = 8, gap = 2.4, margin = 0.8.
        float margin = (n - q * 2 - gap) / 2F;
        int rad = Math.round(q * 0.28F);
        for (int gy = 0; gy < 2; gy++) {
            for (int gx = 0; gx < 2; gx++) {
                float sx = margin + gx * (q + gap);
                int top = Math.round(margin + gy * (q + gap));
                int h = Math.round(q);
                for (int row = 0; row < h; row++) {
                    // The inset from Glass narrows each tile's first and last rows by up to rad,
                    // which rounds the corners.
                    float inset = Glass.inset(row, h, rad);
                    Glass.interval(g, x0, y0 + top + row, sx + inset, sx + q - inset, color);
                }
            }
        }
    }

    /** Clock face: a ring with two hands from the centre. */
    private static void clock(GuiGraphicsExtractor g, int x0, int y0, int n, int color) {
        float c = n / 2F;
        float outer = n * 0.46F;
        float thick = Math.max(1.2F, n * 0.10F);
        float inner = outer - thick;
        for (int y = 0; y < n; y++) {
            float dy = y + 0.5F - c;
            if (Math.abs(dy) > outer) continue;
            // ho is the half-chord of the outer circle on this row. Rows outside the ring were
            // skipped just above, so the square root is never of a negative number.
            float ho = (float) Math.sqrt(outer * outer - dy * dy);
            // Inside the inner radius only the two ring arcs are filled; above or below it the
            // whole outer chord is filled, forming the ring's top and bottom.
            if (Math.abs(dy) < inner) {
                float hi = (float) Math.sqrt(inner * inner - dy * dy);
                Glass.interval(g, x0, y0 + y, c - ho, c - hi, color);
                Glass.interval(g, x0, y0 + y, c + hi, c + ho, color);
            } else {
                Glass.interval(g, x0, y0 + y, c - ho, c + ho, color);
            }
            // Two hands: straight up, and right at 3 o'clock.
            if (dy < 0 && dy > -n * 0.27F) {
                Glass.interval(g, x0, y0 + y, c - thick / 2, c + thick / 2, color);
            }
            // The rightward hand covers only the rows within half a stroke of the centre, so it is
            // as tall as the ring is thick.
            if (Math.abs(dy) < thick / 2) {
                Glass.interval(g, x0, y0 + y, c, c + n * 0.20F, color);
            }
        }
    }

    /** Three slider tracks with offset knobs. */
    private static void sliders(GuiGraphicsExtractor g, int x0, int y0, int n, int color) {
        float thick = Math.max(1.2F, n * 0.09F);
        float[] ys = {0.24F, 0.50F, 0.76F};
        float[] knobs = {0.30F, 0.68F, 0.44F};
        float kr = n * 0.13F;
        for (int i = 0; i < 3; i++) {
            float cy = ys[i] * n;
            for (int y = 0; y < n; y++) {
                float dy = y + 0.5F - cy;
                if (Math.abs(dy) <= thick / 2) {
                    // Tracks are drawn at 75% of the colour's alpha, so the full-alpha knobs stand
                    // out where they overlap.
                    Glass.interval(g, x0, y0 + y, n * 0.06F, n * 0.94F, ARGB.multiplyAlpha(color, 0.75F));
                }
                if (Math.abs(dy) <= kr) {
                    // hw is the knob circle's half-chord on this row, centred at that slider's
                    // fraction of n.
                    float hw = (float) Math.sqrt(kr * kr - dy * dy);
                    Glass.interval(g, x0, y0 + y, knobs[i] * n - hw, knobs[i] * n + hw, color);
                }
            }
        }
    }

    /** Up arrow: a triangular head over a stem. */
    private static void arrowUp(GuiGraphicsExtractor g, int x0, int y0, int n, int color) {
        float c = n / 2F;
        float thick = Math.max(1.3F, n * 0.14F);
        for (int y = 0; y < n; y++) {
            float v = (y + 0.5F) / n;
            if (v < 0.52F) { // head, widening downward
                float hw = v * n * 0.62F;
                // The head is never narrower than the stem, so its tip is at least a stroke wide.
                Glass.interval(g, x0, y0 + y, c - Math.max(hw, thick / 2), c + Math.max(hw, thick / 2), color);
            }
            // Rows from 0.30 to 0.52 get both a head span and a stem span; the head span is the
            // wider one there.
            if (v >= 0.30F && v < 0.92F) { // stem
                Glass.interval(g, x0, y0 + y, c - thick / 2, c + thick / 2, color);
            }
        }
    }

    /** Right-pointing chevron: two strokes meeting at the tip. */
    private static void chevron(GuiGraphicsExtractor g, int x0, int y0, int n, int color) {
        float thick = Math.max(1.3F, n * 0.14F);
        float half = n * 0.30F;
        for (int y = 0; y < n; y++) {
            float dy = Math.abs(y + 0.5F - n / 2F);
            if (dy <= half) {
                // The stroke start moves right as dy shrinks, so the tip sits on the middle row at
                // 0.62n, while the top and bottom ends sit at 0.32n.
                float x = n * 0.32F + (half - dy);
                Glass.interval(g, x0, y0 + y, x, x + thick, color);
            }
        }
    }
}
