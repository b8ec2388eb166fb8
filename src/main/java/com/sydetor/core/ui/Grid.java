package com.sydetor.core.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * Geometry of a card grid — pure, no framework types.
 *
 * <p>Cards are laid out in a fixed number of columns, with the card width computed from the available
 * width. Positions and sizes are returned as {@link Cell}s.
 */
public final class Grid {

    /** One card's position and size, in the pane's own coordinate space. */
    public record Cell(float x, float y, float w, float h) {

        /** Whether the point (px,py) falls inside this cell — used for hit-testing clicks. */
        public boolean contains(double px, double py) {
            // Edges are inclusive, so a point on the border shared by two touching cells hits
            // both; with a positive gap the cells never touch.
            return px >= x && px <= x + w && py >= y && py <= y + h;
        }
    }

    /** Every cell plus the total height the grid needs, so the caller can size its scroll pane. */
    public record Layout(List<Cell> cells, float height) {
    }

    private Grid() {
    }

    /**
     * Lays {@code count} equal-height cards out in a {@code columns}-wide grid.
     *
     * @param width      the pane's current content width
     * @param gap        horizontal and vertical gap between cards
     * @param cardHeight every card's height
     * @return cells in reading order, and the total height the grid occupies
     */
    public static Layout layout(int count, float width, int columns, float gap, float cardHeight) {
        if (columns < 1) {
            throw new IllegalArgumentException("columns must be at least 1");
        }
        // No cards means no rows, which also avoids the -1 gap in the height formula.
        if (count <= 0) {
            return new Layout(List.of(), 0f);
        }
        // With width 300, gap 10 and 3 columns: (300 - 20) / 3 ≈ 93.3 per card. A gap wider than
        // the pane gives a width of 0, not a negative one.
        float cardW = Math.max(0f, (width - gap * (columns - 1)) / columns);
        List<Cell> cells = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            int row = i / columns;
            int col = i % columns;
            cells.add(new Cell(col * (cardW + gap), row * (cardHeight + gap), cardW, cardHeight));
        }
        // Rounds up, so 7 cards in 3 columns take 3 rows.
        int rows = (count + columns - 1) / columns;
        // There is one gap fewer than rows, e.g. 3 rows of 100 with gap 10 give 320.
        float height = rows * cardHeight + (rows - 1) * gap;
        return new Layout(List.copyOf(cells), height);
    }
}
