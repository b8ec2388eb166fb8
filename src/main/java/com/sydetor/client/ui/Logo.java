package com.sydetor.client.ui;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.ARGB;

/**
 * The brand mark, rasterised in 104x120 viewBox units: a hexagon split into a top cap and
 * left / right faces, with a caret and a chevron drawn on top at larger sizes.
 */
public final class Logo {
    private static final int TOP = 0xC9B0FF;
    private static final int LEFT = 0x8C5CF5;
    private static final int RIGHT = 0x5231B8;
    private static final int CARET = 0xFFC857;
    private static final int CHEVRON = 0xF1EFFA;

    private Logo() {}

    /** Width in GUI px at a given render height. */
    public static float widthFor(float height) {
        // Keeps the 104:120 viewBox ratio. For example, a height of 24 gives a width of 20.8.
        return height * 104F / 120F;
    }

    /**
     * @param gx left edge in GUI px
     * @param gy top edge in GUI px
     * @param gheight rendered height in GUI px
     * @param opacity color fade
     */
    public static void draw(GuiGraphicsExtractor g, float gx, float gy, float gheight, float opacity) {
        float s = Glass.guiScale();
        int h = Math.round(gheight * s);
        // Skipped below 6 device px or at near-zero opacity.
        if (h < 6 || opacity <= 0.01F) return;

        int x0 = Math.round(gx * s);
        int y0 = Math.round(gy * s);
        // For example, h = 60 gives k = 0.5, so each viewBox unit is half a device px.
        float k = h / 120F; // viewBox unit in device px
        int alpha = Math.round(255F * Math.min(1F, opacity));

        g.pose().pushMatrix();
        g.pose().scale(1 / s, 1 / s);

        for (int y = 0; y < h; y++) {
            // u runs from -60 at the top to +60 at the bottom, sampled at each pixel centre.
            float u = (y + 0.5F) / k - 60F;
            float hex = hexHalf(u);
            float top = topHalf(u);
            int yy = y0 + y;
            // Above -30 the row is all cap. From -30 to 0 the cap narrows between the two faces.
            // Below 0 the row splits evenly into the left and right faces.
            if (u < -30F) {
                span(g, x0, yy, k, -hex, hex, TOP, alpha);
            } else if (u < 0) {
                span(g, x0, yy, k, -top, top, TOP, alpha);
                span(g, x0, yy, k, -hex, -top, LEFT, alpha);
                span(g, x0, yy, k, top, hex, RIGHT, alpha);
            } else {
                span(g, x0, yy, k, -hex, 0, LEFT, alpha);
                span(g, x0, yy, k, 0, hex, RIGHT, alpha);
            }
        }
        // The caret and chevron are drawn only from 22 device px up, and only after the faces so
        // they sit on top.
        if (h >= 22) detail(g, x0, y0, k, alpha);
        g.pose().popMatrix();
    }

    /** Caret and chevron on top of the rasterised faces. */
    private static void detail(GuiGraphicsExtractor g, int x0, int y0, float k, int alpha) {
        int caret = ARGB.color(alpha, CARET >> 16 & 0xFF, CARET >> 8 & 0xFF, CARET & 0xFF);
        // Caret: a slanted band 24 units tall, between columns 64.5 and 78.
        int colFrom = Math.round(64.5F * k);
        int colTo = Math.round(78F * k);
        for (int col = colFrom; col < colTo; col++) {
            float ux = col / k - 52F;
            // The top edge drops as the column moves right, and the band bottom is always 24 units
            // below it.
            float yTop = 10.8F - (ux - 12.5F) * 0.5777778F;
            int t = y0 + Math.round((60F + yTop) * k);
            int b = y0 + Math.round((yTop + 24F + 60F) * k);
            g.fill(x0 + col, t, x0 + col + 1, b, caret);
        }
        int chevron = ARGB.color(alpha, CHEVRON >> 16 & 0xFF, CHEVRON >> 8 & 0xFF, CHEVRON & 0xFF);
        int thick = Math.max(1, Math.round(5.5F * k));
        line(g, x0, y0, k, -38.5F, -4.2F, -19.8F, 18.6F, thick, chevron);
        line(g, x0, y0, k, -19.8F, 18.6F, -38.5F, 19.8F, thick, chevron);
    }

    /** A square-capped stroke between two viewBox points. */
    private static void line(GuiGraphicsExtractor g, int x0, int y0, float k,
                             float ux0, float uy0, float ux1, float uy1, int thick, int color) {
        float dx = (ux1 - ux0) * k, dy = (uy1 - uy0) * k;
        // One stamp per device px along the longer axis, so the squares overlap with no gaps.
        int steps = Math.max(1, (int) Math.ceil(Math.max(Math.abs(dx), Math.abs(dy))));
        for (int i = 0; i <= steps; i++) {
            float px = (52F + ux0) * k + dx * i / steps;
            float py = (60F + uy0) * k + dy * i / steps;
            int ix = x0 + Math.round(px - thick / 2F);
            int iy = y0 + Math.round(py - thick / 2F);
            g.fill(ix, iy, ix + thick, iy + thick, color);
        }
    }

    private static void span(GuiGraphicsExtractor g, int x0, int yy, float k,
                             float ua, float ub, int rgb, int alpha) {
        // Zero-width and inverted spans are dropped, for example the cap once topHalf reaches 0
        // below the centre.
        if (ub <= ua) return;
        int color = ARGB.color(alpha, rgb >> 16 & 0xFF, rgb >> 8 & 0xFF, rgb & 0xFF);
        Glass.interval(g, x0, yy, (52F + ua) * k, (52F + ub) * k, color);
    }

    /** Half-width of the pointy-top hexagon at viewBox row `u` (centred on 0). */
    private static float hexHalf(float u) {
        // The hexagon widens linearly from 0 at u = -60 to 52 at u = -30. It stays 52 through u =
        // 30 and then narrows to 0 at u = 60.
        if (u < -30F) return Math.max(0F, 52F * (u + 60F) / 30F);
        return u <= 30F ? 52F : Math.max(0F, 52F * (60F - u) / 30F);
    }

    /** Half-width of the top cap: the hexagon above -30, then narrowing to a point at the centre. */
    private static float topHalf(float u) {
        if (u < -30F) return hexHalf(u);
        // At u = -30 this gives 52, matching the hexagon edge, and it reaches 0 at the centre.
        return u < 0F ? -52F * u / 30F : 0F;
    }
}
