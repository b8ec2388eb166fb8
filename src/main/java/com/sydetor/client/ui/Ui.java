package com.sydetor.client.ui;

import com.sydetor.core.motion.Spring;
import com.sydetor.core.motion.Subpixel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.DoubleConsumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * One frame of the panel as the pages see it: where to draw, the mouse in GUI px, the frame's
 * time, the bank of animated values, and the click and drag regions the frame registers for
 * the screen's next mouse event.
 */
final class Ui {
    final GuiGraphicsExtractor g;
    final Font font;
    final int mx, my;
    /** Seconds since the last frame. */
    final float dt;
    /** Milliseconds of the game clock. */
    final long now;
    final Bank bank;
    /**
     * Supplied by the caller; this class only ever appends to them.
     */
    private final List<Hit> hits;
    private final List<Drag> drags;

    Ui(GuiGraphicsExtractor g, Font font, int mx, int my, float dt, long now, Bank bank,
       List<Hit> hits, List<Drag> drags) {
        this.g = g;
        this.font = font;
        this.mx = mx;
        this.my = my;
        this.dt = dt;
        this.now = now;
        this.bank = bank;
        this.hits = hits;
        this.drags = drags;
    }

    /**
     * Chooses the Theme form that ellipsize measures in, so widths match what is drawn.
     */
    enum Style { UI, BOLD, MONO }

    /** 0..1: how far the mouse has hovered into the rect, eased in and out. */
    float hover(String id, float x, float y, float w, float h) {
        // A Hit with no action is built only for its contains test.
        boolean over = new Hit(x, y, w, h, null).contains(mx, my);
        // Keyed by id so each element keeps its own eased value across frames; not springy, so it
        // settles without the snappy overshoot.
        return bank.value("hover:" + id, 0f, over ? 1f : 0f, false);
    }

    /** A click in the rect runs the action. */
    void hit(float x, float y, float w, float h, Runnable action) {
        hits.add(new Hit(x, y, w, h, action));
    }

    /** A press in the rect, and the drag that follows, hand the mouse x (GUI px) to onX. */
    void drag(float x, float y, float w, float h, DoubleConsumer onX) {
        drags.add(new Drag(x, y, w, h, onX));
    }

    void text(String s, float x, float y, int argb) {
        // Every text overload ends in draw, so all text gets device-pixel snapping.
        text(g, font, Theme.ui(s), x, y, argb);
    }

    void text(FormattedCharSequence s, float x, float y, int argb) {
        draw(g, font, s, x, y, argb);
    }

    static void text(GuiGraphicsExtractor g, Font font, Component c, float x, float y, int argb) {
        draw(g, font, c.getVisualOrderText(), x, y, argb);
    }

    void bold(String s, float x, float y, int argb) {
        text(g, font, Theme.bold(s), x, y, argb);
    }

    void mono(String s, float x, float y, int argb) {
        text(g, font, Theme.mono(s), x, y, argb);
    }

    /** Width in GUI px of the text in the UI font. */
    float width(String s) {
        // Measured after Theme.ui, so the width matches what text() draws.
        return font.width(Theme.ui(s));
    }

    float widthBold(String s) {
        return font.width(Theme.bold(s));
    }

    /**
     * The text as it is when it fits maxWidth; else its longest start that fits with "…" added,
     * or "" when not even "…" fits.
     */
    String ellipsize(String s, float maxWidth, Style style) {
        // The whole string fits, so nothing is cut.
        if (width(s, style) <= maxWidth) return s;
        int end = s.length();
        while (end > 0) {
            // Steps back by code points, so a surrogate pair is never split in two.
            end = s.offsetByCodePoints(end, -1);
            // Trailing spaces are stripped first, so the cut never leaves a gap before the
            // ellipsis.
            String cut = s.substring(0, end).stripTrailing() + "\u2026";
            if (width(cut, style) <= maxWidth) return cut;
        }
        return "";
    }

    private float width(String s, Style style) {
        return font.width(switch (style) {
            case UI -> Theme.ui(s);
            case BOLD -> Theme.bold(s);
            case MONO -> Theme.mono(s);
        });
    }

    /** Text placed on the nearest device pixel, so it stays sharp at fractional GUI positions. */
    private static void draw(GuiGraphicsExtractor g, Font font, FormattedCharSequence s, float x, float y, int argb) {
        float scale = Glass.guiScale();
        // Each axis splits into a base passed to text and an offset applied through the pose.
        Subpixel.Snap sx = Subpixel.snap(x, scale), sy = Subpixel.snap(y, scale);
        // Push and pop keep the translation from reaching later draws.
        g.pose().pushMatrix();
        g.pose().translate(sx.offset(), sy.offset());
        g.text(font, s, sx.base(), sy.base(), argb, false);
        g.pose().popMatrix();
    }

    /** A click region of the last frame. */
    record Hit(float x, float y, float w, float h, Runnable action) {
        boolean contains(double px, double py) {
            // Half-open: the right and bottom edges belong to the next rect, so two adjacent rects
            // never both claim a point.
            return px >= x && px < x + w && py >= y && py < y + h;
        }
    }

    /** A drag region of the last frame. */
    record Drag(float x, float y, float w, float h, DoubleConsumer onX) {
        boolean contains(double px, double py) {
            return px >= x && px < x + w && py >= y && py < y + h;
        }
    }

    /**
     * Animated values by key, kept across frames. Each is created at its initial value, then
     * follows its latest target on a spring, once per frame; with reduced motion it snaps.
     */
    static final class Bank {
        private final Map<String, Value> values = new HashMap<>();
        private long frame;
        private float dt;
        private boolean reduceMotion;

        /** Starts a frame of dt seconds. */
        void frame(float dt, boolean reduceMotion) {
            // The counter lets value() step each spring at most once per frame, however often it
            // is read.
            frame++;
            this.dt = dt;
            this.reduceMotion = reduceMotion;
        }

        /** The value under key this frame; springy overshoots a little (snappy), else it settles smoothly. */
        float value(String key, float initial, float target, boolean springy) {
            // Initial value and springiness are fixed when the key is first seen; later calls
            // cannot change them.
            Value v = values.computeIfAbsent(key, k ->
                    new Value(springy ? Spring.snappy(initial) : Spring.smooth(initial)));
            // Only the first read of a frame steps the spring; a target set by a later read that
            // frame is used by the next frame's step.
            v.spring.target(target);
            if (v.frame != frame) {
                v.frame = frame;
                v.spring.update(dt, reduceMotion);
            }
            return v.spring.value();
        }

        private static final class Value {
            final Spring spring;
            /**
             * -1 matches no frame number, so a new value is always stepped on its first read.
             */
            long frame = -1;

            Value(Spring spring) {
                this.spring = spring;
            }
        }
    }
}
