package com.sydetor.core.settings;

import com.sydetor.core.i18n.LanguageChoice;

/** What the rest of the mod may ask of the stored choices. {@link SettingsStore} is the implementation. */
public interface SessionSettings {

    /**
     * Reads return the current value; each setter goes through the implementation's sanitizing
     * update.
     */
    String model();
    void setModel(String modelId);

    Detail detail();
    void setDetail(Detail detail);

    LanguageChoice language();
    void setLanguage(LanguageChoice language);

    int limit();
    void setLimit(int blocks);
}
