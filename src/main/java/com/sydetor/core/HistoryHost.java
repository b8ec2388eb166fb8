package com.sydetor.core;

import com.sydetor.core.ui.Tab;

/** Callbacks that panels use on their host. */
interface HistoryHost {
    void setFilter(String filter);

    void usePrompt(String prompt);

    /**
     * Tab is the target for a new draft.
     */
    void setDraft(Tab tab);

    String getFilter();
}
