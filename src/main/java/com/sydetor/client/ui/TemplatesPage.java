package com.sydetor.client.ui;

import com.sydetor.client.ClientSession;
import com.sydetor.core.i18n.I18n;
import com.sydetor.core.templates.Category;
import com.sydetor.core.templates.Template;
import com.sydetor.core.templates.Templates;
import com.sydetor.core.ui.Grid;
import com.sydetor.core.ui.Scroller;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.Util;

/** Template browser: a horizontally scrolling category row plus a card grid that only draws
 *  the cards in view. */
final class TemplatesPage implements Page {
    private static final float PAD = 12;
    private static final float CARD_H = 38;
    private static final float GAP = 8;
    private static final float WANTED = 286;

    private final PageHost host;
    private final Scroller scroller = new Scroller(false);
    private final Scroller chipsScroller = new Scroller(false);
    private int lastMouseX, lastMouseY;
    private float chipsTop, chipsWidth;
    private final long openedAt = Util.getMillis();
    private Category category;   // null = all

    /** Keyboard cursor over the filtered list — see {@link #key(int)}. */
    private int selected;
    private boolean keyboard;
    private String lastFilter = "";
    /** Viewport height captured by the last {@link #render} — kept so an arrow key can keep
     *  the cursor on screen without needing a fresh layout. */
    private float lastViewHeight = 200;
    /** Columns of the grid as the last {@link #render} drew it; {@link #key(int)} steps rows by it. */
    private int columns = 2;

    TemplatesPage(PageHost host) {
        this.host = host;
    }

    @Override
    public float desiredHeight(Ui ui, float width, float maxHeight) {
        return Math.min(WANTED, maxHeight);
    }

    @Override
    public void shown() {
        selected = 0;
        keyboard = false;
    }

    private List<Template> visible() {
        List<Template> out = new ArrayList<>();
        for (Template t : Templates.search(host.filter())) {
            if (category == null || t.category() == category) {
                out.add(t);
            }
        }
        return out;
    }

    /** Send the highlighted template — but only when the keyboard (or filtering) put it
     *  there. */
    boolean launchSelected() {
        // The list is rebuilt here rather than cached, so it reflects the current filter and
        // category even if no frame has rendered since they changed.
        List<Template> list = visible();
        boolean filtering = !host.filter().isBlank();
        // Without keyboard use or a filter, the highlight is not drawn, so Enter must not send a
        // card the user cannot see as chosen.
        if (list.isEmpty() || (!keyboard && !filtering)) {
            return false;
        }
        // The clamp covers a list that shrank since the cursor was set; selected is never
        // negative, since key() floors it at 0.
        host.send(list.get(Math.min(selected, list.size() - 1)).prompt());
        return true;
    }

    @Override
    public void render(Ui ui, float x, float y, float w, float h, float fade) {
        String filter = host.filter();
        if (!filter.equals(lastFilter)) {
            // A new filter rearranges the list, so any remembered position means nothing.
            lastFilter = filter;
            selected = 0;
            scroller.scrollToStart();
        }
        // The pointer position is kept so scroll(), which receives no coordinates, can tell
        // whether it is over the category row.
        lastMouseX = ui.mx;
        lastMouseY = ui.my;
        // Category row, scrolled on its own.
        List<Object> all = new ArrayList<>();
        all.add(I18n.t("templates.all"));
        for (Category c : Category.values()) {
            all.add(c);
        }
        float rowW = 0;
        for (Object o : all) {
            // The widths are summed before any chip is drawn so the chip scroller knows the full
            // row length; each chip adds a 5 px gap.
            rowW += Widgets.chipWidth(ui, o instanceof String ? I18n.t("templates.all")
                    : ((Category) o).label()) + 5;
        }
        // This removes the trailing gap after the last chip, since n chips have only n - 1 gaps.
        rowW -= 5;
        float viewW = w - PAD * 2;
        chipsScroller.layout(rowW, viewW);
        chipsScroller.update(ui.dt, ClientSession.settings().get().reduceMotion());
        float cy = y + 8;
        chipsTop = cy;
        chipsWidth = viewW;
        float cx = x + PAD - chipsScroller.offset();
        // Clip to the viewport so a scrolled-off chip is not drawn.
        ui.g.enableScissor(Math.round(x + PAD - 4), Math.round(cy - 2),
                Math.round(x + w - PAD + 4), Math.round(cy + Widgets.CHIP_H + 2));
        for (Object o : all) {
            String label = o instanceof String ? I18n.t("templates.all") : ((Category) o).label();
            float cw = Widgets.chipWidth(ui, label);
            Category target = o instanceof String ? null : (Category) o;
            // A chosen chip scrolls the row so that it is fully in view.
            float chipX = cx;
            Widgets.chipAt(ui, "cat:" + label, cx, cy, cw, Widgets.CHIP_H, label,
                    category == target, fade, () -> {
                        category = target;
                        selected = 0;
                        scroller.scrollToStart();
                        // This recovers the chip's position within the row, independent of the
                        // current scroll offset.
                        float rel = chipX - (x + PAD) + chipsScroller.offset();
                        // If the chip's right edge overshoots the view by more than the 8 px
                        // margin, scroll right by the excess; otherwise scroll left just enough to
                        // clear its left edge, or not at all. For example, rel 300, cw 60, target
                        // 0, viewW 262 gives a scroll of 106.
                        chipsScroller.scrollBy(
                                rel + cw - chipsScroller.target() - viewW + 8 > 0
                                        ? rel + cw - chipsScroller.target() - viewW + 8
                                        : Math.min(0, rel - chipsScroller.target() - 8));
                    });
            cx += cw + 5;
        }
        ui.g.disableScissor();
        float chipsBottom = cy + Widgets.CHIP_H;
        float top = chipsBottom + 9;
        float viewH = y + h - top;
        lastViewHeight = viewH;

        List<Template> list = visible();
        // The card grid uses two columns only from 330 px wide; key() steps rows by the same count.
        columns = w >= 330 ? 2 : 1;
        Grid.Layout grid = Grid.layout(list.size(), w - PAD * 2, columns, GAP, CARD_H);
        // The extra 10 px lets the last card row scroll fully clear of the bottom edge.
        scroller.layout(grid.height() + 10, viewH);
        scroller.update(ui.dt, ClientSession.settings().get().reduceMotion());

        ui.g.enableScissor(Math.round(x), Math.round(top), Math.round(x + w), Math.round(y + h));
        if (list.isEmpty()) {
            String msg = filter.isBlank() ? I18n.t("templates.none")
                    : I18n.t("templates.noneFor", filter.strip());
            ui.text(msg, x + w / 2 - ui.width(msg) / 2, top + 26, Theme.fade(Theme.TEXT_DIM, fade));
        }
        long age = Util.getMillis() - openedAt;
        for (int i = 0; i < list.size(); i++) {
            Template t = list.get(i);
            Grid.Cell cell = grid.cells().get(i);
            // The 2 px inset matches the small margin that key() uses when revealing a row.
            float ty = top + 2 + cell.y() - scroller.offset();
            if (ty + cell.h() < top || ty > y + h) {
                continue;   // off-surface: skip
            }
            float appear = ui.bank.value("tpl:" + t.id(), 0f,
                    age > Math.min(i, 10) * 26L ? 1 : 0, false);
            // The category tag is shown only in the "all" view.
            String tag = category == null ? t.category().label() : null;
            Widgets.card(ui, "tpl:" + t.id(), x + PAD + cell.x(), ty + (1 - appear) * 6,
                    cell.w(), cell.h(), t.title(), t.subtitle(), tag,
                    (keyboard || !filter.isBlank()) && i == selected,
                    fade * appear, () -> host.send(t.prompt()));
        }
        ui.g.disableScissor();
    }

    @Override
    public boolean scroll(double amount) {
        // Follow the pointer: hovering the category row scrolls it sideways.
        boolean overChips = lastMouseY >= chipsTop - 4 && lastMouseY <= chipsTop + Widgets.CHIP_H + 4;
        if (overChips) {
            // Each wheel notch scrolls the chip row 40 px and the card grid 34 px; a positive
            // amount moves toward the start.
            chipsScroller.scrollBy((float) -amount * 40);
        } else {
            scroller.scrollBy((float) -amount * 34);
        }
        // The scroll is consumed even when a scroller is already at its end.
        return true;
    }

    @Override
    public boolean key(int key) {
        List<Template> list = visible();
        if (list.isEmpty()) {
            return false;
        }
        // Row steps and the cursor reveal use the columns the grid last drew.
        int before = selected;
        switch (key) {
            case 79 -> {   // next card
                // The first single-step key press does nothing while unfiltered, so arrow keys
                // don't hijack the page until it is in keyboard mode.
                if (!keyboard && host.filter().isBlank()) {
                    return false;
                }
                selected = Math.min(list.size() - 1, selected + 1);
            }
            case 80 -> {   // previous card
                if (!keyboard && host.filter().isBlank()) {
                    return false;
                }
                selected = Math.max(0, selected - 1);
            }
            // Row keys enter keyboard mode directly, and the clamp lands on the last card when a
            // row is incomplete.
            case 81 -> selected = Math.min(list.size() - 1, selected + columns);   // next row
            case 82 -> selected = Math.max(0, selected - columns);   // previous row
            default -> {
                return false;
            }
        }
        keyboard = true;
        if (selected != before) {
            // Bring the cursor into view.
            float rowTop = (selected / columns) * (CARD_H + GAP);
            // The height from the last frame is used because key() runs outside render and has no
            // layout of its own.
            float view = lastViewHeight;
            if (rowTop < scroller.target()) {
                scroller.scrollBy(rowTop - scroller.target());
            } else if (rowTop + CARD_H + 6 > scroller.target() + view) {
                scroller.scrollBy(rowTop + CARD_H + 6 - scroller.target() - view);
            }
        }
        return true;
    }
}
