package com.sydetor.client.ui;

import com.sydetor.core.ui.Tab;

/**
 * Actions a page invokes on its host: sending text, handing prompts back to the composer and
 * switching tabs.
 */
interface PageHost {
    void send(String text);

    /**
     * Places the text in the composer rather than sending it.
     */
    void fillInput(String text);

    void show(Tab tab);

    /** The current filter query. */
    String filter();
}
