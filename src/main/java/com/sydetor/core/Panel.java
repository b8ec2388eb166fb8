package com.sydetor.core;

/** A content panel that reports its height, renders itself and handles scrolling. */
interface Panel {
    /**
     * Result should not exceed contentMaxHeight.
     */
    float computeHeight(GuiDrawContext context, float cardWidth, float contentMaxHeight);

    void render(GuiDrawContext context, float x, float y, float width, float viewportHeight, float alpha);

    /**
     * Return true when the scroll was consumed.
     */
    boolean mouseScrolled(double verticalAmount);

    /** Return true when the key was handled. */
    default boolean keyPressed(int keyCode) {
        return false;
    }

    /**
     * Called to clear panel state; default does nothing.
     */
    default void reset() {
    }
}
