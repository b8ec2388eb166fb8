/*
 * Shows a scrollable grid of prompt templates, taken from TemplateRepository.search on the host's
 * prompt text and narrowed by a category chosen in a sideways-scrolling chip row above it. render
 * rebuilds chips and grid every frame and records layout state (mouse position, chip row position,
 * column count, viewport height) that mouseScrolled and keyPressed read later, so both act on the
 * last drawn frame. Picking a template, by click or through applySelected, writes its prompt back
 * into the host; a changed query resets selection and scroll.
 */
package com.sydetor.core;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.Util;

/** Searchable, category-filtered template grid (single column on narrow panels). */
final class TemplateListWidget implements Panel {
    private static final float PADDING = 12.0f;
    private static final float ROW_HEIGHT = 38.0f;
    private static final float TOP_GAP = 8.0f;
    private static final float MAX_HEIGHT = 286.0f;

    private final HistoryHost host;
    private final ProgressBar scrollBar = new ProgressBar(false);
    private final ProgressBar horizontalScrollBar = new ProgressBar(false);
    /**
     * Mouse position from the last render; mouseScrolled uses the vertical coordinate to decide
     * which bar scrolls.
     */
    private int mouseX;
    private int mouseY;
    private float headerY;
    private float headerWidth;
    private final long openedAt = Util.getMillis();
    /**
     * null means the All chip is active and every category is shown.
     */
    private TemplateCategory filterCategory;
    private int selectedIndex;
    /**
     * Set by the first arrow step and cleared by reset; until then, with no query typed, no card
     * is highlighted and applySelected does nothing.
     */
    private boolean keyboardNavigated;
    /**
     * Query seen by the previous render; a mismatch means the text changed, so selection and
     * vertical scroll restart.
     */
    private String lastSearch = "";
    /**
     * Visible grid height from the last render, used by keyPressed to keep the selected row in
     * view; 200 only until the first render sets it.
     */
    private float viewportHeight = 200.0f;
    /** Columns of the grid as the last render drew it; keyPressed steps rows by it. */
    private int columns = 2;

    TemplateListWidget(HistoryHost host) {
        this.host = host;
    }

    @Override
    public float computeHeight(GuiDrawContext context, float width, float availableHeight) {
        // Caps height at the MAX_HEIGHT constant (286), never above the space offered.
        return Math.min(MAX_HEIGHT, availableHeight);
    }

    @Override
    public void reset() {
        // Returns selection to the first entry and hides the highlight again; category, query and
        // scroll positions stay as they are.
        selectedIndex = 0;
        keyboardNavigated = false;
    }

    /** Templates matching the active category and the search query. */
    private List<TemplateEntry> filteredEntries() {
        // Rebuilt on every call in the repository's search order, so render, applySelected and
        // keyPressed each see the current query and category.
        List<TemplateEntry> entries = new ArrayList<>();
        for (TemplateEntry entry : TemplateRepository.search(host.promptText())) {
            if (filterCategory != null && entry.category() != filterCategory) continue;
            entries.add(entry);
        }
        return entries;
    }

    /**
     * Fills the prompt with the selected template, but only after keyboard
     * navigation or while a search query is typed.
     */
    boolean applySelected() {
        List<TemplateEntry> entries = filteredEntries();
        boolean searching = !host.promptText().isBlank();
        if (entries.isEmpty() || (!keyboardNavigated && !searching)) return false;
        // Index is clamped to the last entry: selectedIndex 5 with 3 matches applies entry 2.
        host.setPromptText(entries.get(Math.min(selectedIndex, entries.size() - 1)).prompt());
        return true;
    }

    @Override
    public void render(
            GuiDrawContext context,
            float x,
            float y,
            float width,
            float height,
            float alpha
    ) {
        String search = host.promptText();
        if (!search.equals(lastSearch)) {
            lastSearch = search;
            selectedIndex = 0;
            scrollBar.reset();
        }
        mouseX = context.mouseX;
        mouseY = context.mouseY;
        // Category chips (localized labels) above the grid, scrollable sideways.
        java.util.List<Object> tabs = new java.util.ArrayList<>();
        tabs.add(Lang.translate("templates.all"));
        for (TemplateCategory category : TemplateCategory.values()) tabs.add(category);
        float contentWidth = 0.0f;
        for (Object tab : tabs) {
            contentWidth += TextWidgets.chipWidth(
                    context, tab instanceof String ? Lang.translate("templates.all") : ((TemplateCategory) tab).label())
                    + 5.0f;
        }
        // Each chip added its width plus a 5px gap, so the trailing gap is removed: three 40px
        // chips give 3 × 45 − 5 = 130.
        contentWidth -= 5.0f;
        float availableWidth = width - PADDING * 2.0f;
        horizontalScrollBar.setExtent(contentWidth, availableWidth);
        horizontalScrollBar.setTarget(context.deltaTime, Config.current().ui().smoothScroll());
        float tabX = x + PADDING - horizontalScrollBar.currentValue();
        float tabY = y + TOP_GAP;
        headerY = tabY;
        headerWidth = availableWidth;
        // Clips the chip row to its 17px height plus 2px above and below, with 4px of slack past
        // the padding on each side.
        context.graphics.enableScissor(
                Math.round(x + PADDING - 4), Math.round(tabY - 2), Math.round(x + width - PADDING + 4),
                Math.round(tabY + 17.0f + 2));
        for (Object tab : tabs) {
            boolean isAll = tab instanceof String;
            String label = isAll ? Lang.translate("templates.all") : ((TemplateCategory) tab).label();
            float chipWidth = TextWidgets.chipWidth(context, label);
            TemplateCategory category = isAll ? null : (TemplateCategory) tab;
            final float chipLeft = tabX;
            TextWidgets.chip(
                    context,
                    "cat:" + label,
                    tabX,
                    tabY,
                    chipWidth,
                    17.0f,
                    label,
                    filterCategory == category,
                    alpha,
                    () -> {
                        filterCategory = category;
                        selectedIndex = 0;
                        scrollBar.reset();
                        // Scroll just enough to bring the clicked chip fully into view.
                        float chipOffset = chipLeft - (x + PADDING) + horizontalScrollBar.currentValue();
                        float overflow = chipOffset + chipWidth - horizontalScrollBar.getTarget() - availableWidth + 8.0f;
                        horizontalScrollBar.scrollBy(overflow > 0.0f
                                ? overflow
                                : Math.min(0.0f, chipOffset - horizontalScrollBar.getTarget() - 8.0f));
                    });
            tabX += chipWidth + 5.0f;
        }
        context.graphics.disableScissor();
        // The grid starts below the 17px chip row, TOP_GAP and 1px more, and fills the rest of the
        // given height.
        float gridTop = tabY + 17.0f + TOP_GAP + 1.0f;
        float gridHeight = y + height - gridTop;
        viewportHeight = gridHeight;
        List<TemplateEntry> entries = filteredEntries();
        // Two columns only from 330px wide; keyPressed steps rows by the same count.
        columns = width >= 330.0f ? 2 : 1;
        GridLayout.Layout layout = GridLayout.layoutGrid(
                entries.size(), width - PADDING * 2.0f, columns, 8.0f, ROW_HEIGHT);
        scrollBar.setExtent(layout.height() + 10.0f, gridHeight);
        scrollBar.setTarget(context.deltaTime, Config.current().ui().smoothScroll());
        context.graphics.enableScissor(
                Math.round(x), Math.round(gridTop), Math.round(x + width), Math.round(y + height));
        if (entries.isEmpty()) {
            String empty = search.isBlank()
                    ? Lang.translate("templates.none")
                    : Lang.translate("templates.noneFor", search.strip());
            context.drawText(
                    empty,
                    x + width / 2.0f - context.textWidth(empty) / 2.0f,
                    gridTop + 26.0f,
                    Theme.withAlpha(Theme.OVERLAY, alpha));
        }
        long elapsed = Util.getMillis() - openedAt;
        for (int index = 0; index < entries.size(); index++) {
            TemplateEntry entry = entries.get(index);
            GridLayout.Cell cell = layout.cells().get(index);
            float cellTop = gridTop + 2.0f + cell.y() - scrollBar.currentValue();
            if (cellTop + cell.height() < gridTop || cellTop > y + height) continue;
            // Staggered entrance animation per card.
            float reveal = context.animations.animate(
                    "tpl:" + entry.id(), 0.0f, elapsed > Math.min(index, 10) * 26L ? 1.0f : 0.0f, false);
            // The category tag appears only in the All view, where cards of mixed categories are
            // shown together.
            String tag = filterCategory == null ? entry.category().label() : null;
            // reveal targets 1 once min(index, 10) × 26 ms have passed since opening, e.g. card 3
            // after 78 ms and every card from 10 on after 260 ms; the card slides up 6px and fades
            // in as it rises. The highlight uses the same condition as applySelected.
            TextWidgets.card(
                    context,
                    "tpl:" + entry.id(),
                    x + PADDING + cell.x(),
                    cellTop + (1.0f - reveal) * 6.0f,
                    cell.width(),
                    cell.height(),
                    entry.title(),
                    entry.description(),
                    tag,
                    (keyboardNavigated || !search.isBlank()) && index == selectedIndex,
                    alpha * reveal,
                    () -> host.setPromptText(entry.prompt()));
        }
        context.graphics.disableScissor();
    }

    @Override
    public boolean mouseScrolled(double delta) {
        // Over the chip row: scroll it sideways; over the grid: vertically.
        boolean overTabs = mouseY >= headerY - 4.0f
                && mouseY <= headerY + 17.0f + 4.0f;
        // The hit band reaches 4px above and below the 17px chip row. A positive delta scrolls
        // back toward the start, 40px per unit sideways or 34px vertically, and the scroll is
        // always consumed.
        if (overTabs) {
            horizontalScrollBar.scrollBy((float) -delta * 40.0f);
        } else {
            scrollBar.scrollBy((float) -delta * 34.0f);
        }
        return true;
    }

    @Override
    public boolean keyPressed(int key) {
        List<TemplateEntry> entries = filteredEntries();
        if (entries.isEmpty()) return false;
        // Keys 79/80 step by one entry, 81/82 by a row of the grid's columns.
        int before = selectedIndex;
        switch (key) {
            case 79 -> {
                // Single steps are ignored until navigation has started or a query is typed; the
                // row steps below always start navigation.
                if (!keyboardNavigated && host.promptText().isBlank()) return false;
                selectedIndex = Math.min(entries.size() - 1, selectedIndex + 1);
            }
            case 80 -> {
                if (!keyboardNavigated && host.promptText().isBlank()) return false;
                selectedIndex = Math.max(0, selectedIndex - 1);
            }
            // Row steps clamp at the ends: with 2 columns and 7 entries, stepping from index 5
            // gives min(6, 7) = 6.
            case 81 -> selectedIndex = Math.min(entries.size() - 1, selectedIndex + columns);
            case 82 -> selectedIndex = Math.max(0, selectedIndex - columns);
            default -> {
                return false;
            }
        }
        keyboardNavigated = true;
        if (selectedIndex != before) {
            // The row step is ROW_HEIGHT plus the 8px gap given to layoutGrid: index 5 with 2
            // columns is row 2, top 92. The view scrolls up to a row above the target, or down
            // just far enough to show the row's bottom plus 6px.
            float rowTop = (selectedIndex / columns) * (ROW_HEIGHT + 8.0f);
            if (rowTop < scrollBar.getTarget()) {
                scrollBar.scrollBy(rowTop - scrollBar.getTarget());
            } else if (rowTop + ROW_HEIGHT + 6.0f > scrollBar.getTarget() + viewportHeight) {
                scrollBar.scrollBy(
                        rowTop + ROW_HEIGHT + 6.0f - scrollBar.getTarget() - viewportHeight);
            }
        }
        return true;
    }
}
