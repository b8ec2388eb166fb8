/*
 * Draws the panel page that lists build history and recently used prompts. The session's journal
 * entries come first, with an Undo or Redo button on the single row each applies to. The locally
 * stored prompts follow, narrowed by the host's filter query. `shown()` asks the session to
 * refresh its history and resets scrolling. Each frame, `render` measures the full content height
 * and feeds it to the scroller, then draws the rows offset by the scroll position and clipped to
 * the page body. `rows()` repeats that sizing for `desiredHeight`.
 */
package com.sydetor.client.ui;

import com.sydetor.client.ClientSession;
import com.sydetor.core.i18n.I18n;
import com.sydetor.core.journal.Journal;
import com.sydetor.core.session.SessionController;
import com.sydetor.core.ui.Fold;
import com.sydetor.core.ui.Scroller;

import java.util.List;

/**
 * Build history from the session's journal ({@link SessionController#history()}), with Undo / Redo
 * on the row it applies to.
 *
 * Then the locally remembered prompts, filtered by the host's query: click a row to drop that
 * prompt back into the composer.
 */
final class HistoryPage implements Page {
    private static final float PAD = 12F;
    private static final float ROW = 24F;
    private final PageHost host;
    private final SessionController session = ClientSession.controller();
    private final Scroller scroller = new Scroller(false);

    HistoryPage(PageHost host) {
        this.host = host;
    }

    @Override public void shown() {
        session.refreshHistory();
        scroller.scrollToStart();
    }

    @Override public float desiredHeight(Ui ui, float width, float maxHeight) {
        // For example, with 2 builds and 3 prompts, rows() is 8, giving 40 + 8*24 + 28 = 260. With
        // both lists empty, rows() is 5, giving 188. The result is capped at 268 and at maxHeight.
        return Math.min(maxHeight, Math.min(268F, 40F + rows() * ROW + 28F));
    }

    /** Rows the current contents need (builds + prompts), so opening the page sizes itself. */
    private int rows() {
        // An empty list still counts as one row, because render draws a placeholder line in its
        // place. The fixed 3 is added on top of the listed rows.
        return Math.max(1, session.history().size()) + Math.max(1, prompts().size()) + 3;
    }

    private List<String> prompts() {
        // The filter and each prompt are both folded, so matching is a substring test on folded
        // text. A blank filter returns the full recent list as it is.
        String filter = Fold.text(host.filter());
        List<String> all = ClientSession.prompts().recent();
        if (filter.isBlank()) return all;
        return all.stream().filter(p -> Fold.text(p).contains(filter)).toList();
    }

    @Override public void render(Ui ui, float x, float y, float w, float h, float fade) {
        List<Journal.Entry> builds = session.history();
        List<String> prompts = prompts();

        // Every row is laid out regardless of the viewport — the scroller works in the full
        // content height.
        float content = 30F + Math.max(1, builds.size()) * ROW + 10F + 18F
            + Math.max(1, prompts.size()) * ROW + 40F;
        // The scroller must be laid out with this frame's content height before it is updated and
        // its offset is read.
        scroller.layout(content, h);
        scroller.update(ui.dt, ClientSession.settings().get().reduceMotion());
        float cy = y + 10F - scroller.offset();

        // Clip the scrolled content to the page body.
        ui.g.enableScissor(Math.round(x), Math.round(y),
                           Math.round(x + w), Math.round(y + h));
        // Index 0 is the only valid Undo; Redo goes on the first undone checkpoint.
        Widgets.section(ui, I18n.t("history.builds"), x + PAD, cy, fade);
        cy += 16F;
        if (builds.isEmpty()) {
            ui.text(I18n.t("history.builds.empty"), x + PAD + 2F, cy + 7F, Theme.fade(Theme.TEXT_DIM, fade));
            cy += ROW;
        }
        // Holds the index of the first undone entry, or -1 when none is undone; at -1, canRedo is
        // false on every row.
        int firstUndone = -1;
        for (int i = 0; i < builds.size(); i++) {
            if (builds.get(i).undone()) { firstUndone = i; break; }
        }
        for (int i = 0; i < builds.size(); i++) {
            Journal.Entry e = builds.get(i);
            float rowY = cy;
            float hover = ui.hover("build:" + e.id(), x + 6F, rowY, w - 12F, 22F);
            if (hover > 0.01F) Glass.pill(ui.g, x + 6F, rowY, w - 12F, 22F, 8F,
                Theme.fade(0x12FFFFFF, fade * hover));
            int dot = e.undone() ? Theme.TEXT_FAINT : Theme.OK;
            Glass.pill(ui.g, x + PAD + 2F, rowY + 9F, 5F, 5F, 2.5F, Theme.fade(dot, fade));
            String blocks = blocksText(e.blocks());
            // For example, with entries [A, B undone, C undone], A gets Undo and B gets Redo. If A
            // itself is undone, A gets Redo and no row gets Undo.
            boolean canUndo = i == 0 && !e.undone();
            boolean canRedo = i == firstUndone;
            // The width is measured even when neither button shows; actionW is then 0, so the
            // label and block count take the freed space.
            float buttonW = Widgets.buttonWidth(ui, canUndo ? I18n.t("button.undo") : I18n.t("button.redo"));
            float actionW = canUndo || canRedo ? buttonW + 6F : 0F;
            float blocksW = ui.width(blocks);
            // The label's width is what is left after the side padding, the 18px dot indent, the
            // block count, a 12px gap and the button. It is floored at 40 so a narrow page still
            // shows some text.
            float labelMax = w - PAD * 2F - 18F - blocksW - 12F - actionW;
            ui.text(ui.ellipsize(e.label(), Math.max(40F, labelMax), Ui.Style.UI), x + PAD + 16F, rowY + 7F,
                Theme.fade(e.undone() ? Theme.TEXT_DIM : Theme.TEXT, fade));
            // The block count is right-aligned, sitting just left of the button with a 6px gap
            // when a button is present.
            ui.text(blocks, x + w - PAD - actionW - blocksW - (actionW > 0F ? 6F : 0F), rowY + 7F, Theme.fade(Theme.TEXT_FAINT, fade));
            if (canUndo) {
                // Undo and Redo are sent to the session as slash commands rather than acting on
                // the journal directly.
                Widgets.button(ui, "h-undo", x + w - PAD - buttonW, rowY + 2F,
                    buttonW, 18F, I18n.t("button.undo"), false, fade, () -> session.submit("/undo"));
            } else if (canRedo) {
                Widgets.button(ui, "h-redo", x + w - PAD - buttonW, rowY + 2F,
                    buttonW, 18F, I18n.t("button.redo"), false, fade, () -> session.submit("/redo"));
            }
            cy += ROW;
        }

        cy += 10F;
        Widgets.section(ui, I18n.t("history.prompts"), x + PAD, cy, fade);
        cy += 16F;
        if (prompts.isEmpty()) {
            String empty = host.filter().isBlank() ? I18n.t("history.prompts.empty") : I18n.t("history.prompts.noMatch");
            ui.text(empty, x + PAD + 2F, cy + 7F, Theme.fade(Theme.TEXT_DIM, fade));
            cy += ROW;
        }
        for (int i = 0; i < prompts.size(); i++) {
            String p = prompts.get(i);
            float rowY = cy;
            // The hover key uses the row index, so a change of filter moves hover state onto
            // whatever prompt now occupies that index.
            float hover = ui.hover("prompt:" + i, x + 6F, rowY, w - 12F, 22F);
            if (hover > 0.01F) Glass.pill(ui.g, x + 6F, rowY, w - 12F, 22F, 8F,
                Theme.fade(0x16FFFFFF, fade * hover));
            Icons.draw(ui.g, Icons.Icon.CHEVRON, x + PAD + 2F, rowY + 6F, 10F, Theme.fade(Theme.TEXT_FAINT, fade));
            ui.text(ui.ellipsize(p, w - PAD * 2F - 22F, Ui.Style.UI), x + PAD + 18F, rowY + 7F,
                Theme.fade(Theme.mix(Theme.TEXT_DIM, Theme.TEXT, hover), fade));
            // Clicking anywhere in the row passes this prompt to the host's composer.
            ui.hit(x + 6F, rowY, w - 12F, 22F, () -> host.fillInput(p));
            cy += ROW;
        }
        // The check uses the unfiltered list, so the clear button appears only when prompts are
        // stored and no filter is active.
        if (!ClientSession.prompts().recent().isEmpty() && host.filter().isBlank()) {
            cy += 6F;
            String clear = I18n.t("history.prompts.clear");
            Widgets.button(ui, "clear-prompts", x + PAD, cy, Widgets.buttonWidth(ui, clear) + 12F, 18F,
                clear, false, fade, () -> ClientSession.prompts().clear());
        }
        // This closes the scissor opened before the builds section, restoring unclipped drawing.
        ui.g.disableScissor();
    }

    private static String blocksText(int blocks) {
        return I18n.plural("count.blocks", blocks);
    }

    @Override public boolean scroll(double amount) {
        // The amount is negated and scaled to 30 GUI px per unit. The method returns true whether
        // or not the scroller actually moved.
        scroller.scrollBy((float) -amount * 30F);
        return true;
    }
}
