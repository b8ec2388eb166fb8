package com.sydetor.client.ui;

import static com.sydetor.client.ui.Theme.fade;
import static com.sydetor.client.ui.Theme.mix;

import com.sydetor.core.i18n.I18n;

import java.util.function.DoubleConsumer;
import java.util.function.IntConsumer;

/** Small, reusable widget recipes. Each keeps its animation state in the UI bank under
 *  its id. */
final class Widgets {
    static final float CHIP_H = 17;

    private Widgets() {
    }

    /** A small upright section heading. */
    static void section(Ui ui, String title, float x, float y, float fade) {
        // Upper-casing uses the active language's locale so letters such as the Turkish dotted i
        // convert correctly.
        ui.bold(title.toUpperCase(I18n.active().locale()), x, y, fade(Theme.TEXT_FAINT, fade));
    }

    /** A rounded filter chip; returns its width so a row can be packed. */
    static float chip(Ui ui, String id, float x, float y, String label, boolean selected,
                      float fade, Runnable onClick) {
        float w = chipWidth(ui, label);
        chipAt(ui, id, x, y, w, CHIP_H, label, selected, fade, onClick);
        return w;
    }

    /** Width a chip needs for its label — computable before any are placed, for packing rows. */
    static float chipWidth(Ui ui, String label) {
        // The 18 px adds 9 px of padding on each side of the label.
        return ui.width(label) + 18;
    }

    /** A chip at a given size — for rows that have to know their full width before laying out. */
    static void chipAt(Ui ui, String id, float x, float y, float w, float h, String label,
                       boolean selected, float fade, Runnable onClick) {
        float hover = ui.hover(id, x, y, w, h);
        // The selection animation starts from the current state, so a chip that is already
        // selected on first draw appears without animating in.
        float sel = ui.bank.value("sel:" + id, selected ? 1f : 0f, selected ? 1f : 0f, false);
        // Hover blending is applied first, and selection then overrides it, so a selected chip
        // looks the same hovered or not.
        int bg = mix(mix(0x14FFFFFF, 0x24FFFFFF, hover), 0x48A77BFF, sel);
        int rim = mix(mix(0x1AFFFFFF, 0x33FFFFFF, hover), 0x88A77BFF, sel);
        Glass.pill(ui.g, x, y, w, h, h / 2, fade(bg, fade));
        Glass.pillOutline(ui.g, x, y, w, h, h / 2, fade(rim, fade));
        int text = mix(mix(Theme.TEXT_DIM, Theme.TEXT, hover), Theme.TEXT, sel);
        // Text is centred using a 9 px line height.
        ui.text(label, x + (w - ui.width(label)) / 2, y + (h - 9) / 2 + 0.5f, fade(text, fade));
        ui.hit(x, y, w, h, onClick);
    }

    /** Width a button needs so its label breathes on both sides. */
    static float buttonWidth(Ui ui, String label) {
        // The 54 px minimum keeps short labels such as "OK" from making tiny targets.
        return Math.max(54, ui.width(label) + 24);
    }

    static void button(Ui ui, String id, float x, float y, float w, float h, String label,
                       boolean primary, float fade, Runnable onClick) {
        float hover = ui.hover(id, x, y, w, h);
        int base = primary ? 0x40A77BFF : 0x1AFFFFFF;
        int lit = primary ? 0x66A77BFF : 0x33FFFFFF;
        Glass.pill(ui.g, x, y, w, h, h / 2, fade(mix(base, lit, hover), fade));
        Glass.pillOutline(ui.g, x, y, w, h, h / 2, fade(primary ? 0x66A77BFF : 0x2EFFFFFF, fade));
        ui.text(label, x + (w - ui.width(label)) / 2, y + (h - 9) / 2 + 0.5f, fade(Theme.TEXT, fade));
        ui.hit(x, y, w, h, onClick);
    }

    /**
     * A segmented control: one rounded track with a highlight that moves from the previous
     * segment to the new one. The selection is chosen instantly by the caller; only the
     * highlight travels.
     */
    static void segmented(Ui ui, String id, float x, float y, float w, float h,
                          String[] labels, int selected, float fade, IntConsumer onSelect) {
        Glass.pill(ui.g, x, y, w, h, h / 2, fade(0x12FFFFFF, fade));
        Glass.pillOutline(ui.g, x, y, w, h, h / 2, fade(0x1AFFFFFF, fade));
        // The track is inset 2 px on each side, so the segments share w minus 4.
        float seg = (w - 4) / labels.length;
        // The final true picks the snappy spring, so the highlight slides through fractional
        // positions between segments and overshoots slightly.
        float pos = ui.bank.value("seg:" + id, selected, selected, true);
        Glass.pill(ui.g, x + 2 + pos * seg, y + 2, seg, h - 4, (h - 4) / 2, fade(0x33FFFFFF, fade));
        Glass.pillOutline(ui.g, x + 2 + pos * seg, y + 2, seg, h - 4, (h - 4) / 2,
                fade(0x40FFFFFF, fade));
        for (int i = 0; i < labels.length; i++) {
            float sx = x + 2 + i * seg;
            // Label brightness follows how close the moving highlight is: 1 when it is on the
            // segment, 0 when it is a full segment or more away.
            float near = Math.max(0, 1 - Math.abs(pos - i));
            float hover = ui.hover(id + ":" + i, sx, y, seg, h);
            int color = mix(mix(Theme.TEXT_DIM, Theme.TEXT, hover * 0.8f), Theme.TEXT, near);
            ui.text(labels[i], sx + (seg - ui.width(labels[i])) / 2,
                    y + (h - 9) / 2 + 0.5f, fade(color, fade));
            int index = i;
            ui.hit(sx, y, seg, h, () -> onSelect.accept(index));
        }
    }

    static void toggle(Ui ui, String id, float x, float y, boolean on, float fade, Runnable onToggle) {
        float w = 28, h = 16;
        float k = ui.bank.value("tog:" + id, on ? 1 : 0, on ? 1 : 0, true);
        float hover = ui.hover(id, x, y, w, h);
        Glass.pill(ui.g, x, y, w, h, h / 2,
                fade(mix(mix(0x26FFFFFF, 0x38FFFFFF, hover), 0xB0A77BFF, Math.min(1f, k)), fade));
        // The knob travels from x plus 2 to x plus w minus 14, which is 12 px of travel.
        float knob = 12, travel = w - 4 - knob;
        float kx = x + 2 + Math.max(0, Math.min(1, k)) * travel;
        Glass.pill(ui.g, kx, y + 2, knob, knob, knob / 2, fade(0xFFFFFFFF, fade));
        ui.hit(x - 2, y - 2, w + 4, h + 4, onToggle);
    }

    /** A value slider in {@code [0,1]}; drag to set. The knob grows slightly while
     *  hovered. */
    static void slider(Ui ui, String id, float x, float y, float w, float value, float fade,
                       DoubleConsumer onValue) {
        float v = Math.max(0, Math.min(1, value));
        // The shown value eases toward the real one, so the fill and knob glide when the value
        // changes from outside.
        float shown = ui.bank.value("sl:" + id, v, v, false);
        float hover = ui.hover(id, x - 6, y, w + 12, 16);
        float trackY = y + 6;
        Glass.pill(ui.g, x, trackY, w, 4, 2, fade(0x26FFFFFF, fade));
        // The fill never goes below 4 px, so a value of 0 still shows a rounded nub.
        Glass.pill(ui.g, x, trackY, Math.max(4, w * shown), 4, 2, fade(0xC8A77BFF, fade));
        float knob = 11 + 2 * hover;
        float kx = x + w * shown - knob / 2;
        Glass.pill(ui.g, kx, y + 8 - knob / 2, knob, knob, knob / 2, fade(0xFFFFFFFF, fade));
        ui.drag(x - 6, y, w + 12, 16,
                px -> onValue.accept(Math.max(0.0, Math.min(1.0, (px - x) / w))));
    }

    /** An info/template card. */
    static void card(Ui ui, String id, float x, float y, float w, float h, String title, String subtitle,
                     String tag, boolean selected, float fade, Runnable onClick) {
        float hover = ui.hover(id, x, y, w, h);
        float sel = ui.bank.value("sel:" + id, selected ? 1f : 0f, selected ? 1f : 0f, false);
        float lift = -1.2f * hover;
        int bg = mix(mix(0x12FFFFFF, 0x26FFFFFF, hover), 0x30A77BFF, sel);
        int rim = mix(mix(0x1CFFFFFF, 0x40FFFFFF, hover), 0x99A77BFF, sel);
        Glass.pill(ui.g, x, y + lift, w, h, 10, fade(bg, fade));
        Glass.pillOutline(ui.g, x, y + lift, w, h, 10, fade(rim, fade));
        float pad = 10;
        // The title loses room only when a tag is present; the 4 px is the gap between the title
        // and the tag.
        float tagW = tag == null ? 0 : ui.width(tag) + 4;
        ui.bold(ui.ellipsize(title, w - 2 * pad - tagW, Ui.Style.BOLD), x + pad, y + lift + 8,
                fade(Theme.TEXT, fade));
        if (tag != null) {
            ui.text(tag, x + w - pad - ui.width(tag), y + lift + 8.5f, fade(Theme.TEXT_FAINT, fade));
        }
        ui.text(ui.ellipsize(subtitle, w - 2 * pad, Ui.Style.UI), x + pad, y + lift + 22,
                fade(Theme.TEXT_DIM, fade));
        // The hit box does not include the hover lift, so the clickable area stays still while the
        // card rises.
        ui.hit(x, y, w, h, onClick);
    }
}
