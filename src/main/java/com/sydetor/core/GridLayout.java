/*
 * Places cellCount equal cells row by row across a given width, columns per row, and reports the
 * total height. Cell.contains tests a point against a cell with inclusive edges.
 */
package com.sydetor.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Disposition en grille de cellules et test de clic dans une cellule.
 */
public final class GridLayout {

    public record Cell(float x, float y, float width, float height) {

        public boolean contains(double px, double py) {
            return px >= x && px <= x + width && py >= y && py <= y + height;
        }
    }

    public record Layout(List<Cell> cells, float height) {
    }

    private GridLayout() {
    }

    public static Layout layoutGrid(
            int cellCount, float width, int columns, float gap, float rowHeight) {
        if (columns < 1) {
            throw new IllegalArgumentException("columns must be at least 1");
        }
        if (cellCount <= 0) {
            return new Layout(List.of(), 0F);
        }

        // Gaps sit only between columns. Width 100, 3 columns and gap 5 give (100 − 10) / 3 = 30,
        // with cells at x 0, 35 and 70. The width is clamped at 0 when the gaps exceed the width.
        float cellWidth = Math.max(0F, (width - gap * (columns - 1)) / columns);
        List<Cell> cells = new ArrayList<>(cellCount);
        for (int i = 0; i < cellCount; i++) {
            int row = i / columns;
            int column = i % columns;
            cells.add(new Cell(column * (cellWidth + gap), row * (rowHeight + gap), cellWidth, rowHeight));
        }

        // Ceiling division: 7 cells in 3 columns give 3 rows and a height of 3·rowHeight + 2·gap.
        int rows = (cellCount + columns - 1) / columns;
        float height = rows * rowHeight + (rows - 1) * gap;
        return new Layout(List.copyOf(cells), height);
    }
}
