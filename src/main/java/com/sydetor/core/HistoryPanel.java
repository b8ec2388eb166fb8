/*
 * Shows build history records with undo and redo buttons, followed by the saved prompts filtered
 * by the host's filter string. render lays out both sections top-down inside a scissored viewport
 * and shifts them by the animated offset of a ProgressBar, which mouseScrolled moves. Clicking a
 * prompt row hands its text to the host through usePrompt. computeHeight and render each estimate
 * the content height from the same row counts.
 */
package com.sydetor.core;

import java.util.List;

/** Build history and saved prompts. */
final class HistoryPanel implements Panel {

    private static final float PADDING = 12;
    /**
     * This row pitch sets both the layout step and the hover and click rectangles, which are 2
     * units shorter to leave a gap.
     */
    private static final float ROW_HEIGHT = 24;

    private final HistoryHost host;
    /**
     * The history object is fetched once, when the panel is constructed.
     */
    private final BuildHistory history = ModContext.buildHistory();
    private final ProgressBar scroll = new ProgressBar(false);

    HistoryPanel(HistoryHost host) {
        this.host = host;
    }

    @Override
    public void reset() {
        // Clears both the history state and the scroll position.
        history.reset();
        scroll.reset();
    }

    @Override
    public float computeHeight(GuiDrawContext context, float width, float maxHeight) {
        // For example, 2 records and no prompts give 2+1+3 = 6 rows, so 40 + 144 + 28 = 212,
        // capped at 268 and at maxHeight.
        return Math.min(maxHeight, Math.min(268, 40 + listRowCount() * ROW_HEIGHT + 28));
    }

    private int listRowCount() {
        // An empty section still counts one row for its placeholder text.
        return Math.max(1, history.records().size()) + Math.max(1, filteredPrompts().size()) + 3;
    }

    private List<String> filteredPrompts() {
        // Both the filter and each prompt are normalized before the substring test; a blank filter
        // returns the full list unfiltered.
        String filter = TextNormalizer.normalize(host.getFilter());
        List<String> all = ModContext.prompts().all();
        return filter.isBlank() ? all : all.stream().filter(prompt -> TextNormalizer.normalize(prompt).contains(filter)).toList();
    }

    @Override
    public void render(GuiDrawContext context, float x, float y, float width, float height, float alpha) {
        List<BuildRecords.BuildRecord> records = history.records();
        List<String> prompts = filteredPrompts();

        // Follows the layout below: header and gaps plus rows, with each empty section counted as
        // one placeholder row; for example, 1 record and 2 prompts give 30+24+10+18+48+40 = 170.
        float contentHeight = 30 + Math.max(1, records.size()) * ROW_HEIGHT + 10 + 18 + Math.max(1, prompts.size()) * ROW_HEIGHT + 40;
        // The extent is refreshed every frame, so the scroll limit follows the list as it grows or
        // shrinks before the offset is animated.
        scroll.setExtent(contentHeight, height);
        scroll.setTarget(context.deltaTime, ModContext.services().settings().animationsEnabled());
        float top = y + 10 - scroll.currentValue();

        // Clips rows scrolled outside the viewport; render has no early return, so disableScissor
        // at the end is always reached.
        context.extractor.enableScissor(Math.round(x), Math.round(y), Math.round(x + width), Math.round(y + height));

        // Build history
        TextWidgets.drawHeader(context, Lang.translate("history.builds"), x + PADDING, top, alpha);
        float rowY = top + 16;
        if (records.isEmpty()) {
            context.drawText(Lang.translate("history.builds.empty"), x + PADDING + 2, rowY + 7, Theme.withAlpha(0xA8FFFFFF, alpha));
            rowY += ROW_HEIGHT;
        }

        int currentIndex = -1;
        // Index of the first record marked current, or -1 if none is.
        for (int index = 0; index < records.size(); index++) if (records.get(index).isCurrent()) { currentIndex = index; break; }

        for (int index = 0; index < records.size(); index++) {
            BuildRecords.BuildRecord record = records.get(index);
            float currY = rowY;
            // The hover key uses the record id, so the hover animation stays with the record when
            // rows shift.
            float hover = context.hoverAmount("build:" + record.id(), x + 6, currY, width - 12, ROW_HEIGHT - 2);
            if (hover > 0.01f) {
                ShapeRenderer.fillRoundRect(context.extractor, x + 6, currY, width - 12, ROW_HEIGHT - 2, 8f,
                        Theme.withAlpha(0x12FFFFFF, alpha * hover));
            }
            int dotColor = record.isCurrent() ? 0x66FFFFFF : 0xFF3DDC97;
            ShapeRenderer.fillRoundRect(context.extractor, x + PADDING + 2, currY + 9, 5, 5, 2.5f, Theme.withAlpha(dotColor, alpha));

            String blocks = blockCountLabel(record.blockCount());
            // Undo only appears on the first row, and only if that row is not current; redo
            // appears on the current row, so one row never shows both.
            boolean showUndo = index == 0 && !record.isCurrent();
            boolean showRedo = index == currentIndex;
            String undoLabel = Lang.translate("button.undo");
            String redoLabel = Lang.translate("button.redo");
            float buttonWidth = TextWidgets.buttonWidth(context, showUndo ? undoLabel : redoLabel);
            // Reserves room for the button plus a 6-unit gap, or nothing when the row has no
            // action.
            float actionWidth = showUndo || showRedo ? buttonWidth + 6 : 0;

            float textWidth = context.textWidth(blocks);
            // The description gets what remains after padding, the dot, the count text and the
            // action area, but never less than 40.
            float available = Math.max(40, width - PADDING * 2 - 6 - 12 - textWidth - 12 - actionWidth);
            context.drawText(context.ellipsize(record.description(), available, GuiDrawContext.Fonts.UI), x + PADDING + 6 + 10, currY + 7,
                    Theme.withAlpha(record.isCurrent() ? 0xA8FFFFFF : 0xF2FFFFFF, alpha));
            // The count text is right-aligned just before the action area, with an extra 6-unit
            // gap only when there is a button.
            context.drawText(blocks, x + width - PADDING - actionWidth - textWidth - (actionWidth > 0 ? 6 : 0), currY + 7,
                    Theme.withAlpha(0x66FFFFFF, alpha));

            if (showUndo) {
                TextWidgets.drawButton(context, "h-undo", x + width - PADDING - buttonWidth, currY + 2, buttonWidth, 18, undoLabel, false, alpha, () -> history.runCommand("/undo"));
            } else if (showRedo) {
                TextWidgets.drawButton(context, "h-redo", x + width - PADDING - buttonWidth, currY + 2, buttonWidth, 18, redoLabel, false, alpha, () -> history.runCommand("/redo"));
            }
            rowY += ROW_HEIGHT;
        }

        // Saved prompts
        rowY += 10;
        TextWidgets.drawHeader(context, Lang.translate("history.prompts"), x + PADDING, rowY, alpha);
        rowY += 16;
        if (prompts.isEmpty()) {
            // The placeholder tells apart having no saved prompts from having none that match the
            // filter.
            context.drawText(host.getFilter().isBlank() ? Lang.translate("history.prompts.empty") : Lang.translate("history.prompts.noMatch"),
                    x + PADDING + 2, rowY + 7, Theme.withAlpha(0xA8FFFFFF, alpha));
            rowY += ROW_HEIGHT;
        }
        for (int index = 0; index < prompts.size(); index++) {
            String prompt = prompts.get(index);
            float currY = rowY;
            // The hover key uses the position in the filtered list, so changing the filter can
            // move hover state from one prompt to another.
            float hover = context.hoverAmount("prompt:" + index, x + 6, currY, width - 12, ROW_HEIGHT - 2);
            if (hover > 0.01f) {
                ShapeRenderer.fillRoundRect(context.extractor, x + 6, currY, width - 12, ROW_HEIGHT - 2, 8f,
                        Theme.withAlpha(0x16FFFFFF, alpha * hover));
            }
            Icons.draw(context.extractor, Icons.IconType.CHEVRON, x + PADDING + 2, currY + 6, 10, Theme.withAlpha(0x66FFFFFF, alpha));
            int promptColor = Theme.blend(0xA8FFFFFF, 0xF2FFFFFF, hover);
            context.drawText(context.ellipsize(prompt, width - PADDING * 2 - 18 - 4, GuiDrawContext.Fonts.UI), x + PADDING + 18, currY + 7, Theme.withAlpha(promptColor, alpha));
            // Each lambda captures its own prompt string, so the click passes that row's text to
            // the host.
            context.addClickArea(x + 6, currY, width - 12, ROW_HEIGHT - 2, () -> host.usePrompt(prompt));
            rowY += ROW_HEIGHT;
        }
        // Clear is offered only when saved prompts exist and no filter is set, so it is never
        // shown over a filtered view.
        if (!ModContext.prompts().all().isEmpty() && host.getFilter().isBlank()) {
            float clearY = rowY + 6;
            String clearLabel = Lang.translate("history.prompts.clear");
            TextWidgets.drawButton(context, "clear-prompts", x + PADDING, clearY, TextWidgets.buttonWidth(context, clearLabel) + 12, 18, clearLabel, false, alpha, () -> ModContext.prompts().clear());
        }

        context.extractor.disableScissor();
    }

    private static String blockCountLabel(int count) {
        return Lang.translateCount("count.blocks", count);
    }

    @Override
    public boolean mouseScrolled(double scrollY) {
        // Scrolls 30 units per wheel notch with the sign flipped, and always reports the event as
        // handled.
        scroll.scrollBy((float) -scrollY * 30);
        return true;
    }
}
