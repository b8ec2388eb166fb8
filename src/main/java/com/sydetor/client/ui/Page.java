package com.sydetor.client.ui;

/**
 * One page of the panel: it draws only its body, sizes itself, and handles its own scroll and
 * key input.
 */
interface Page {
    /** Height the page's body wants at the given width. */
    float desiredHeight(Ui ui, float width, float maxHeight);

    /**
     * Draws only the body inside x, y, w, h. fade scales its colours.
     */
    void render(Ui ui, float x, float y, float w, float h, float fade);

    boolean scroll(double amount);

    /** Called when the page is shown. */
    default void shown() {}

    /** Key press handling; true when consumed. */
    default boolean key(int keyCode) {
        return false;
    }
}
