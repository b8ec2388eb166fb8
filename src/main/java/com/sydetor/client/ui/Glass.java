package com.sydetor.client.ui;

import com.sydetor.client.ClientSession;
import com.sydetor.core.PlatformRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.ARGB;

/**
 * Geometry primitives for CRAFT AI's glass chrome. Everything here draws into a
 * guiScale-1 pose (the GUI pose scaled 1/guiScale), so panels own their corners:
 * the straight body runs go out as plain {@code fill} calls (scanline-coalesced)
 * and only the corner rows walk the arcs, with the edge pixels anti-aliased.
 */
public final class Glass {
    private Glass() {
    }

    public static float guiScale() {
        return Math.max(1, Minecraft.getInstance().getWindow().getGuiScale());
    }

    interface RowColor {
        int at(float t);
    }

    interface RingColor {
        /** across 0 left -> 1 right; along 0 top -> 1 bottom. */
        int at(float across, float along);
    }

    /**
     * Frosted glass panel over the rect ({@code gx,gy,gw,gh} GUI units, radius
     * {@code gr}) with overall opacity {@code alpha01}. Frosted = backdrop blur +
     * drop shadow + tint + top sheen + hairline ring.
     */
    public static void panel(GuiGraphicsExtractor g, float gx, float gy, float gw, float gh, float gr,
                             float alpha01) {
        // Everything below works in device pixels: S is the GUI scale, so at scale 2 a 100x40 GUI
        // rect becomes 200x80 pixels before any rounding.
        float S = guiScale();
        int x = Math.round(gx * S);
        int y = Math.round(gy * S);
        int w = Math.round(gw * S);
        int h = Math.round(gh * S);
        // Radius is clamped to half the shorter side so the two arcs of a side never overlap; at
        // w=200, h=30 a requested 20 becomes 15.
        int r = Math.max(0, Math.min(Math.round(gr * S), Math.min(w, h) / 2));
        if (w < 4 || h < 4 || alpha01 <= 0.01f) {
            return;
        }

        boolean frosted = false;
        // The backdrop is only queued while blur is enabled and has not failed; once it fails,
        // panels keep the opaque tint until the flag is reset.
        if (ClientSession.settings().get().blur() && !GlassBackdrop.hasFailed()) {
            PlatformRegistry.getPlatform().renderState(g).addPicturesInPictureState(
                GlassBackdrop.request(g.pose(), x, y, w, h, r, Math.round(S), alpha01));
            // Read after queueing, so the tint reflects whether the previous frame's blur worked;
            // a lighter tint is only used over a real blur.
            frosted = GlassBackdrop.isWorking();
        }

        // The pose is scaled by 1/S so integer device-pixel coordinates land on real pixels; every
        // push here is matched by the pop at the end.
        g.pose().pushMatrix();
        g.pose().scale(1.0f / S, 1.0f / S);

        // Shadow goes first so the tint, sheen and ring paint over its inner edge.
        shadow(g, x, y, w, h, r, alpha01);

        float tint = frosted ? 0.26f : 0.56f;
        fillRounded(g, x, y, w, h, r, py -> ARGB.color(alphaOf(tint * alpha01), 14, 15, 22));

        // sheen: white wash at the top, fading out over the upper 55%
        fillRounded(g, x, y, w, h, r, py -> {
            // Returning 0 marks the row as empty, which fillRounded skips without drawing.
            if (py >= 0.55f) return 0;
            return ARGB.color(alphaOf(0.17f * (1.0f - py / 0.55f) * alpha01), 255, 255, 255);
        });

        int t = 1;
        ring(g, x, y, w, h, r, t, (across, along) -> {
            // The ring is brightest at the top-left (0.62) and fades to 0.10 at the bottom-right,
            // averaging both axes.
            float edge = lerp(0.62f, 0.10f, (across + along) / 2.0f);
            return ARGB.color(alphaOf(edge * alpha01), 255, 255, 255);
        });

        g.pose().popMatrix();
    }

    /** Rounded solid pill/dot. */
    public static void pill(GuiGraphicsExtractor g, float gx, float gy, float gw, float gh, float gr, int argb) {
        float S = guiScale();
        int x = Math.round(gx * S);
        int y = Math.round(gy * S);
        int w = Math.round(gw * S);
        int h = Math.round(gh * S);
        int r = Math.max(0, Math.min(Math.round(gr * S), Math.min(w, h) / 2));
        // Zero alpha is tested on the top byte only; colours with alpha but no RGB still draw.
        if (w < 2 || h < 2 || (argb >>> 24) == 0) {
            return;
        }
        g.pose().pushMatrix();
        g.pose().scale(1.0f / S, 1.0f / S);
        fillRounded(g, x, y, w, h, r, py -> argb);
        g.pose().popMatrix();
    }

    /** {@link #pillOutline(GuiGraphicsExtractor, float, float, float, float, float, int, int)} at thickness 1. */
    public static void pillOutline(GuiGraphicsExtractor g, float gx, float gy, float gw, float gh, float gr,
                                   int argb) {
        pillOutline(g, gx, gy, gw, gh, gr, argb, 1);
    }

    /** Hairline (or {@code thicknessG}-pixel thick) stroke around a rounded pill. */
    public static void pillOutline(GuiGraphicsExtractor g, float gx, float gy, float gw, float gh, float gr,
                                   int argb, int thicknessG) {
        float S = guiScale();
        int x = Math.round(gx * S);
        int y = Math.round(gy * S);
        int w = Math.round(gw * S);
        int h = Math.round(gh * S);
        int r = Math.max(0, Math.min(Math.round(gr * S), Math.min(w, h) / 2));
        if (w < 4 || h < 4 || (argb >>> 24) == 0) {
            return;
        }
        g.pose().pushMatrix();
        g.pose().scale(1.0f / S, 1.0f / S);
        // Thickness below 1 is raised to 1, so zero or negative values still draw a hairline.
        ring(g, x, y, w, h, r, Math.max(1, thicknessG), (across, along) -> argb);
        g.pose().popMatrix();
    }

    /**
     * Diagonal shimmer sweep clipped to the rounded rect — a slanted band that
     * travels from left to right as {@code progress} goes 0..1. Three layers,
     * each narrower and brighter than the last.
     */
    public static void glint(GuiGraphicsExtractor g, float gx, float gy, float gw, float gh, float gr,
                             float progress, float alpha01) {
        float S = guiScale();
        int x = Math.round(gx * S);
        int y = Math.round(gy * S);
        int w = Math.round(gw * S);
        int h = Math.round(gh * S);
        int r = Math.max(0, Math.min(Math.round(gr * S), Math.min(w, h) / 2));
        if (w < 4 || h < 4 || alpha01 <= 0.01f) {
            return;
        }
        // The band starts travel pixels left of the rect and ends travel pixels right of it, so at
        // progress 0 and 1 it sits fully outside.
        float travel = h * 0.55f;
        float cx = -travel + (w + 2.0f * travel) * progress;
        float[] halfs = {h * 0.26f, h * 0.15f, h * 0.07f};
        float[] peak = {0.06f, 0.10f, 0.16f};

        g.pose().pushMatrix();
        g.pose().scale(1.0f / S, 1.0f / S);
        for (int py = 0; py < h; py++) {
            float ins = inset(py, h, r);
            // At the top row the centre is shifted +travel/2 and at the bottom -travel/2, which
            // gives the slant.
            float center = cx + (0.5f - (py + 0.5f) / h) * travel; // slant: shifted right above mid-height
            for (int i = 0; i < halfs.length; i++) {
                // Each band is clipped to the rounded row span so the sweep never leaves the
                // corners.
                float lo = Math.max(ins, center - halfs[i]);
                float hi = Math.min(w - ins, center + halfs[i]);
                if (hi > lo) {
                    interval(g, x, y + py, lo, hi, ARGB.color(alphaOf(peak[i] * alpha01), 255, 255, 255));
                }
            }
        }
        g.pose().popMatrix();
    }

    // ---- internals ----

    /** Accumulated dim rings around the panel silhouette (drop shadow). */
    private static void shadow(GuiGraphicsExtractor g, int x, int y, int w, int h, int r, float alpha01) {
        // Six 2-pixel rings growing outward, each fainter, so the shadow reaches 12 pixels past
        // the panel.
        float[] alpha = {0.10f, 0.075f, 0.05f, 0.034f, 0.022f, 0.012f};
        int band = 2;
        for (int i = 0; i < alpha.length; i++) {
            int off = i * band;
            int grow = off + band;
            int c = ARGB.color(alphaOf(alpha[i] * alpha01), 0, 0, 0);
            // Radius grows with the offset so each ring stays concentric with the panel corners.
            ring(g, x - grow, y - grow, w + 2 * grow, h + 2 * grow, r + grow, band, (a, b) -> c);
        }
    }

    /** Fill the rounded rect; straight rows of the same colour are coalesced into one fill. */
    static void fillRounded(GuiGraphicsExtractor g, int x, int y, int w, int h, int r, RowColor colorAt) {
        int runTop = -1;
        int runColor = 0;
        for (int py = 0; py < h; py++) {
            // t samples the middle of the row, so colours are in 0..1 exclusive of the ends.
            float t = (py + 0.5f) / h;
            float ins = inset(py, h, r);
            int c = colorAt.at(t);
            boolean straight = ins <= 0;
            // Only straight rows with the same non-zero colour join a run; corner rows need
            // per-row insets and always flush it.
            if (straight && c != 0 && runTop >= 0 && c == runColor) {
                continue; // extend the run
            }
            if (runTop >= 0) {
                // The run covers rows runTop up to but not including py.
                g.fill(x, y + runTop, x + w, y + py, runColor);
                runTop = -1;
            }
            if (c == 0) {
                continue;
            }
            if (straight) {
                runTop = py;
                runColor = c;
            } else {
                interval(g, x, y + py, ins, w - ins, c);
            }
        }
        // A run still open at the bottom is flushed through row h.
        if (runTop >= 0) {
            g.fill(x, y + runTop, x + w, y + h, runColor);
        }
    }

    /**
     * Stroke the rounded-rect ring of thickness {@code t}. Straight flanks go out
     * as coalesced {@code fillGradient} bands with per-side colours; corner rows
     * are drawn per scanline, and the top/bottom cap rows are split into 12
     * segments so the colour can vary across them.
     */
    static void ring(GuiGraphicsExtractor g, int x, int y, int w, int h, int r, int t, RingColor colorAt) {
        // A ring too thick for the rect would give negative inner sizes, so nothing is drawn.
        if (w <= 2 * t || h <= 2 * t) {
            return;
        }
        // The inner edge follows an arc of radius r - t so the stroke keeps a constant width
        // around corners.
        int innerR = Math.max(0, r - t);
        int runTop = -1;
        for (int py = 0; py < h; py++) {
            float t01 = (py + 0.5f) / h;
            float oIns = inset(py, h, r);
            // The top and bottom t rows are solid caps across the full width, not left and right
            // flanks.
            boolean inCorner = py < t || py >= h - t;
            // The inner inset is measured in the inner rect, which is t smaller on each side.
            float iIns = inCorner ? 0 : inset(py - t, h - 2 * t, innerR);
            boolean straight = !inCorner && oIns <= 0 && iIns <= 0;
            if (straight) {
                if (runTop < 0) {
                    runTop = py;
                }
                continue;
            }
            if (runTop >= 0) {
                flushStraight(g, x, y, w, h, t, runTop, py, colorAt);
                runTop = -1;
            }
            if (inCorner) {
                int steps = 12;
                for (int i = 0; i < steps; i++) {
                    // Each cap row is cut into 12 equal pieces between the outer insets so the
                    // colour can change across the width.
                    float loA = oIns + (w - 2.0f * oIns) * i / steps;
                    float hiA = oIns + (w - 2.0f * oIns) * (i + 1) / steps;
                    interval(g, x, y + py, loA, hiA, colorAt.at((i + 0.5f) / steps, t01));
                }
            } else {
                // Flank rows span from the outer arc to the inner arc on each side.
                interval(g, x, y + py, oIns, t + iIns, colorAt.at(0, t01));
                interval(g, x, y + py, w - t - iIns, w - oIns, colorAt.at(1, t01));
            }
        }
        if (runTop >= 0) {
            flushStraight(g, x, y, w, h, t, runTop, h, colorAt);
        }
    }

    private static void flushStraight(GuiGraphicsExtractor g, int x, int y, int w, int h, int t,
                                      int top, int bottom, RingColor colorAt) {
        // A straight run is drawn as a vertical gradient sampled at its first and last row
        // centres, so row colours match the per-row path.
        int l0 = colorAt.at(0, (top + 0.5f) / h);
        int l1 = colorAt.at(0, (bottom - 0.5f) / h);
        g.fillGradient(x, y + top, x + t, y + bottom, l0, l1);
        int r0 = colorAt.at(1, (top + 0.5f) / h);
        int r1 = colorAt.at(1, (bottom - 0.5f) / h);
        g.fillGradient(x + w - t, y + top, x + w, y + bottom, r0, r1);
    }

    /** Rounded-rect scanline: how far pixel row {@code py} must be inset from each side. */
    static float inset(int py, int h, int r) {
        if (r <= 0) {
            return 0;
        }
        float dy;
        // Rows above r use the top arc, rows from h - r use the bottom arc and rows between are
        // straight.
        if (py < r) {
            dy = r - (py + 0.5f);
        } else if (py < h - r) {
            return 0;
        } else {
            dy = py + 0.5f - (h - r);
        }
        // Horizontal inset of the circle at the row centre; for r=4 and row 0, dy=3.5, so the
        // inset is about 2.06.
        return r - (float) Math.sqrt(Math.max(0, (float) r * r - dy * dy));
    }

    /** Fill pixel row from {@code xa} to {@code xb} (pixels from {@code x}), anti-aliasing the first/last px. */
    static void interval(GuiGraphicsExtractor g, int x, int yRow, float xa, float xb, int color) {
        if ((color >>> 24) == 0 || xb <= xa) {
            return;
        }
        // Bounds are widened to whole pixels; partial edge pixels get alpha from their covered
        // fraction.
        int ia = (int) Math.floor(xa);
        int ib = (int) Math.ceil(xb);
        if (ib - ia <= 0) {
            return;
        }
        // An interval inside one pixel draws that pixel at alpha equal to its width.
        if (ib - ia == 1) {
            px(g, x + ia, yRow, color, xb - xa);
            return;
        }
        // l and r are the covered fractions of the first and last pixels; for xa=2.3, l is 0.7.
        float l = ia + 1 - xa;
        float r = xb - (ib - 1);
        int runLo = ia;
        int runHi = ib;
        // Edges covered almost fully are folded into the solid run.
        if (l < 0.999f) {
            px(g, x + ia, yRow, color, l);
            runLo = ia + 1;
        }
        if (r < 0.999f) {
            px(g, x + ib - 1, yRow, color, r);
            runHi = ib - 1;
        }
        if (runHi > runLo) {
            g.fill(x + runLo, yRow, x + runHi, yRow + 1, color);
        }
    }

    private static void px(GuiGraphicsExtractor g, int x, int y, int color, float coverage) {
        // Coverage of 2% or less is dropped as invisible.
        if (coverage <= 0.02f) {
            return;
        }
        g.fill(x, y, x + 1, y + 1, coverage >= 0.999f ? color : ARGB.multiplyAlpha(color, coverage));
    }

    private static int alphaOf(float alpha01) {
        return Math.max(0, Math.min(255, Math.round(alpha01 * 255f)));
    }

    static float lerp(float a, float b, float t) {
        return a + (b - a) * Math.max(0, Math.min(1, t));
    }
}
