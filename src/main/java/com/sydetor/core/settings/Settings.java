package com.sydetor.core.settings;

import com.sydetor.core.bridge.Models;
import com.sydetor.core.i18n.LanguageChoice;

/**
 * The per-user session settings: model, detail, language, block limit, the five presentation
 * booleans and the build speed. Immutable: change through the {@code with*} copies.
 */
public record Settings(String model,
                       Detail detail,
                       LanguageChoice language,
                       int limit,
                       boolean sounds,
                       boolean reduceMotion,
                       boolean toolDetails,
                       boolean blur,
                       boolean animate,
                       BuildSpeed buildSpeed) {

    /**
     * The shipped values: default model, masterpiece detail, default language, a block limit of 100000,
     * sounds on, reduce motion off, tool details on, blur on, animations on, default build speed.
     */
    public static Settings defaults() {
        // This default model must pass Models.isKnown, or sanitized() would fall back to the same
        // value anyway.
        return new Settings(Models.DEFAULT, Detail.DEFAULT, LanguageChoice.DEFAULT, 100_000, true, false, true, true, true, BuildSpeed.DEFAULT);
    }

    public Settings withModel(String v) {
        return new Settings(v, detail, language, limit, sounds, reduceMotion, toolDetails, blur, animate, buildSpeed);
    }

    public Settings withDetail(Detail v) {
        return new Settings(model, v, language, limit, sounds, reduceMotion, toolDetails, blur, animate, buildSpeed);
    }

    public Settings withLanguage(LanguageChoice v) {
        return new Settings(model, detail, v, limit, sounds, reduceMotion, toolDetails, blur, animate, buildSpeed);
    }

    public Settings withLimit(int v) {
        return new Settings(model, detail, language, v, sounds, reduceMotion, toolDetails, blur, animate, buildSpeed);
    }

    public Settings withSounds(boolean v) {
        return new Settings(model, detail, language, limit, v, reduceMotion, toolDetails, blur, animate, buildSpeed);
    }

    public Settings withReduceMotion(boolean v) {
        return new Settings(model, detail, language, limit, sounds, v, toolDetails, blur, animate, buildSpeed);
    }

    public Settings withToolDetails(boolean v) {
        return new Settings(model, detail, language, limit, sounds, reduceMotion, v, blur, animate, buildSpeed);
    }

    public Settings withBlur(boolean v) {
        return new Settings(model, detail, language, limit, sounds, reduceMotion, toolDetails, v, animate, buildSpeed);
    }

    public Settings withAnimate(boolean v) {
        return new Settings(model, detail, language, limit, sounds, reduceMotion, toolDetails, blur, v, buildSpeed);
    }

    public Settings withBuildSpeed(BuildSpeed v) {
        return new Settings(model, detail, language, limit, sounds, reduceMotion, toolDetails, blur, animate, v);
    }

    /** Clamps the limit to 1..100000, keeps the model only if known, and replaces nulls with defaults. */
    Settings sanitized() {
        // Nulls and unknown models are replaced from the defaults, so every stored Settings has
        // non-null fields.
        Settings d = defaults();
        return new Settings(
                model != null && Models.isKnown(model) ? model : d.model,
                detail != null ? detail : d.detail,
                language != null ? language : d.language,
                Math.max(1, Math.min(100_000, limit)),
                sounds,
                reduceMotion,
                toolDetails,
                blur,
                animate,
                buildSpeed != null ? buildSpeed : d.buildSpeed);
    }
}
