/*
 * Draws the settings page each frame from a fresh snapshot of the stored settings. Rows are laid
 * out top to bottom by advancing a running y coordinate, and that coordinate is shifted by the
 * scroller's offset. Each control hands back a callback that writes through the settings store, so
 * the next frame draws the new value. shown() resets the scroll and starts a background sign-in
 * check, which writes the volatile account field that render reads once per frame. The CLI path
 * and mod version are looked up once, when the page is built.
 */
package com.sydetor.client.ui;

import com.sydetor.client.ClientSession;
import com.sydetor.core.bridge.ClaudeAuth;
import com.sydetor.core.bridge.ClaudeCliProvider;
import com.sydetor.core.bridge.Models;
import com.sydetor.core.estimate.Durations;
import com.sydetor.core.i18n.I18n;
import com.sydetor.core.i18n.Language;
import com.sydetor.core.i18n.LanguageChoice;
import com.sydetor.core.license.LicenseState;
import com.sydetor.core.license.LicenseTexts;
import com.sydetor.core.settings.BuildSpeed;
import com.sydetor.core.settings.Detail;
import com.sydetor.core.settings.Settings;
import com.sydetor.core.settings.SettingsStore;
import com.sydetor.core.ui.Scroller;
import com.sydetor.game.SydeTorRuntime;

import java.nio.file.Path;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.loader.api.FabricLoader;

/** The settings section: assistant choices, the building experience, interface
 * behaviour, and a read-only diagnostic. */
final class SettingsPage implements Page {
    private static final float PAD = 12;
    private static final float ROW = 26;
    private static final float LABEL_W = 112;
    private static final float STATUS_LABEL_W = 156; // status / CLI path / world tools
    /**
     * Total height of the laid-out rows, handed to the scroller as the content size; if rows are
     * added without raising it, the lowest rows cannot be scrolled into view.
     */
    private static final float CONTENT = 592;

    /** The steps the limit slider snaps to. */
    private static final int[] LIMITS = {500, 1000, 1500, 2000, 2500, 3000, 4000, 5000,
            7500, 10000, 15000, 20000, 25000, 30000, 40000, 50000, 75000, 100000};
    /**
     * Model aliases in the same order as the segmented labels "Sonnet", "Opus", "Haiku"; an index
     * picked in the control indexes this array directly.
     */
    private static final String[] MODELS = {"sonnet", "opus", "haiku"};

    private final SettingsStore settings = ClientSession.settings();
    private final Scroller scroller = new Scroller(false);

    /**
     * Written by the background check started in shown(); null means the check has not finished
     * yet, and render then shows the "checking" text.
     */
    private volatile ClaudeAuth.Kind account;
    /**
     * Looked up once per page instance, so a CLI installed later only appears on a newly built
     * page.
     */
    private final Optional<Path> cli = ClaudeCliProvider.locate(ClaudeCliProvider.defaultCandidates());
    /**
     * Falls back to "?" when no mod container with this id is loaded.
     */
    private final String version = FabricLoader.getInstance().getModContainer("sydetor")
            .map(c -> c.getMetadata().getVersion().getFriendlyString()).orElse("?");

    @Override
    public void shown() {
        // Clearing account before starting the check makes every reopening show "checking" until
        // the new result arrives, instead of a stale one.
        scroller.scrollToStart();
        account = null;
        CompletableFuture.runAsync(() -> account = ClaudeAuth.checkInstalled());
    }

    @Override
    public float desiredHeight(Ui ui, float width, float maxHeight) {
        // Caps the page at 318 pixels; content taller than that is reached through the scroller.
        return Math.min(maxHeight, 318);
    }

    @Override
    public void render(Ui ui, float x, float y, float w, float h, float fade) {
        Settings s = settings.get();
        float controlX = x + PAD + LABEL_W;
        float controlW = w - PAD * 2 - LABEL_W;

        scroller.layout(CONTENT, h);
        scroller.update(ui.dt, s.reduceMotion());
        // cy is the top of the next row; the fixed steps added after each row must stay in step
        // with CONTENT.
        float cy = y + 8 - scroller.offset();

        // Clips every row to the page bounds so rows scrolled past the edges are hidden; it is
        // paired with the disableScissor call at the end of render.
        ui.g.enableScissor(Math.round(x), Math.round(y),
                Math.round(x + w), Math.round(y + h));

        // ---- Assistant ----
        Widgets.section(ui, I18n.t("settings.section.assistant"), x + PAD, cy, fade);
        cy += 16;
        float fullW = w - PAD * 2;
        label(ui, I18n.t("settings.model"), x + PAD, cy - 2, fade);
        cy += 14;
        // The last alias whose resolved id equals the stored model wins; if none match, or resolve
        // is empty (compared as ""), index 0 (Sonnet) is highlighted.
        int active = 0;
        for (int i = 0; i < MODELS.length; i++)
            if (Models.resolve(MODELS[i]).orElse("").equals(s.model())) active = i;
        // Selecting a segment resolves its alias to a full id and stores it; when resolve returns
        // empty, nothing is written.
        Widgets.segmented(ui, "model", x + PAD, cy, fullW, 20,
                new String[]{"Sonnet", "Opus", "Haiku"}, active, fade,
                i -> Models.resolve(MODELS[i]).ifPresent(settings::setModel));
        cy += 28;

        label(ui, I18n.t("settings.detail"), x + PAD, cy - 2, fade);
        cy += 14;
        Detail[] levels = Detail.values();
        String[] dLabels = new String[levels.length];
        for (int i = 0; i < levels.length; i++) dLabels[i] = levels[i].label();
        // The stored detail's ordinal is used as the selected index, which works because the
        // labels are built from Detail.values() in the same order.
        Widgets.segmented(ui, "detail", x + PAD, cy, fullW, 20,
                dLabels, s.detail().ordinal(), fade,
                i -> settings.setDetail(levels[i]));
        cy += 24;
        StringBuilder estimates = new StringBuilder();
        boolean learnedAny = false;
        // The separator is left off only before the first entry, while the builder is still empty;
        // learnedAny turns true once any detail level has at least two recent runs for the current
        // model.
        for (Detail d : levels) {
            estimates.append(estimates.length() == 0 ? "" : "  ·  ")
                    .append(d.label()).append(' ')
                    .append(Durations.range(ClientSession.estimate(d)));
            learnedAny |= ClientSession.stats().recent(d, s.model()).size() >= 2;
        }
        ui.text(ui.ellipsize(estimates.toString(), fullW, Ui.Style.UI),
                x + PAD, cy, Theme.fade(Theme.TEXT_DIM, fade));
        cy += 12;
        if (learnedAny)
            ui.text(ui.ellipsize(I18n.t("estimate.learned"), fullW, Ui.Style.UI),
                    x + PAD, cy, Theme.fade(Theme.TEXT_FAINT, fade));
        // Advanced whether or not the learned note was drawn, so the rows below do not jump when
        // it appears.
        cy += 16;

        // ---- Building ----
        Widgets.section(ui, I18n.t("settings.section.build"), x + PAD, cy, fade);
        cy += 16;
        label(ui, I18n.t("settings.limit"), x + PAD, cy, fade);
        String value = I18n.number(s.limit());
        // The value's width is measured first so the slider can shrink and leave room for the
        // right-aligned number.
        float valueW = ui.widthBold(value);
        // A slider fraction maps to one of the 18 steps: v = 0.5 gives round(0.5 × 17) =
        // round(8.5) = 9, so LIMITS[9] = 10000 is stored.
        Widgets.slider(ui, "limit", controlX, cy + 1, controlW - valueW - 12,
                limitPosition(s.limit()), fade,
                v -> settings.setLimit(LIMITS[(int) Math.round(v * (LIMITS.length - 1))]));
        ui.bold(value, x + w - PAD - valueW, cy + 6, Theme.fade(Theme.TEXT, fade));
        cy += ROW;

        // Each toggle flips the value inside update rather than using the snapshot s, so it acts
        // on whatever is stored at the time of the click.
        toggleRow(ui, "animate", I18n.t("settings.animate"), s.animate(), x, w, cy, fade,
                () -> settings.update(v -> v.withAnimate(!v.animate())));
        cy += ROW;
        label(ui, I18n.t("settings.speed"), x + PAD, cy - 2, fade);
        cy += 14;
        BuildSpeed[] speeds = BuildSpeed.values();
        String[] spLabels = new String[speeds.length];
        for (int i = 0; i < speeds.length; i++) spLabels[i] = speeds[i].label();
        Widgets.segmented(ui, "speed", x + PAD, cy, fullW, 20,
                spLabels, s.buildSpeed().ordinal(), fade,
                i -> settings.update(v -> v.withBuildSpeed(speeds[i])));
        cy += 36;

        // ---- Interface ----
        Widgets.section(ui, I18n.t("settings.section.interface"), x + PAD, cy, fade);
        cy += 16;
        label(ui, I18n.t("settings.language"), x + PAD, cy - 2, fade);
        cy += 14;
        LanguageChoice[] langs = LanguageChoice.values();
        String[] labels = new String[langs.length];
        // Choices with no language, the automatic one, show the localized "auto" label instead of
        // a native name.
        for (int i = 0; i < langs.length; i++)
            labels[i] = langs[i].language().map(Language::nativeName)
                    .orElseGet(() -> I18n.t("settings.language.auto"));
        Widgets.segmented(ui, "language", x + PAD, cy, fullW, 20,
                labels, s.language().ordinal(), fade,
                i -> settings.setLanguage(langs[i]));
        cy += 28;
        toggleRow(ui, "sounds", I18n.t("settings.sounds"), s.sounds(), x, w, cy, fade,
                () -> settings.update(v -> v.withSounds(!v.sounds())));
        cy += ROW;
        toggleRow(ui, "blur", I18n.t("settings.blur"), s.blur(), x, w, cy, fade,
                () -> { GlassBackdrop.reset();
                    settings.update(v -> v.withBlur(!v.blur())); });
        cy += ROW;
        toggleRow(ui, "motion", I18n.t("settings.motion"), s.reduceMotion(), x, w, cy, fade,
                () -> settings.update(v -> v.withReduceMotion(!v.reduceMotion())));
        cy += ROW;
        toggleRow(ui, "tools", I18n.t("settings.tools"), s.toolDetails(), x, w, cy, fade,
                () -> settings.update(v -> v.withToolDetails(!v.toolDetails())));
        cy += 34;

        // ---- Diagnostic ----
        Widgets.section(ui, I18n.t("settings.section.diagnostic"), x + PAD, cy, fade);
        cy += 16;
        // World tools count as available whenever the runtime has an endpoint.
        boolean worldTools = SydeTorRuntime.endpoint().isPresent();
        LicenseState licenseState = ClientSession.license().state();
        status(ui, I18n.t("settings.license"), licenseState.allowsBuilding(),
                LicenseTexts.shortStatus(licenseState), x, w, cy, fade);
        cy += 22;
        status(ui, I18n.t("settings.cli"), cli.isPresent(),
                cli.map(p -> ui.ellipsize(p.toString(), w - PAD * 2 - STATUS_LABEL_W - 14,
                        Ui.Style.MONO)).orElse(I18n.t("settings.cli.missing")), x, w, cy, fade);
        cy += 22;
        // The volatile is read once, so the null check and the switch below see the same value
        // even if the background check finishes in between.
        ClaudeAuth.Kind known = account;
        if (known == null) {
            label(ui, I18n.t("settings.account"), x + PAD, cy, STATUS_LABEL_W, fade);
            ui.mono(I18n.t("settings.account.checking"),
                    x + PAD + STATUS_LABEL_W + 11, cy + 6, Theme.fade(Theme.TEXT_DIM, fade));
        } else {
            String accountText = switch (known) {
                case SUBSCRIPTION -> I18n.t("settings.account.ok");
                case API_KEY -> I18n.t("settings.account.api");
                case SIGNED_OUT -> I18n.t("settings.account.out");
                case NOT_INSTALLED -> I18n.t("settings.account.missing");
                case UNKNOWN -> I18n.t("settings.account.unknown");
            };
            // Only a subscription sign-in gets the green dot; every other kind is shown in amber.
            status(ui, I18n.t("settings.account"), known == ClaudeAuth.Kind.SUBSCRIPTION,
                    accountText, x, w, cy, fade);
        }
        cy += 22;
        status(ui, I18n.t("settings.worldTools"), worldTools,
                worldTools ? I18n.t("settings.worldTools.on") : I18n.t("settings.worldTools.off"),
                x, w, cy, fade);
        cy += 22;
        label(ui, I18n.t("settings.version"), x + PAD, cy, STATUS_LABEL_W, fade);
        ui.mono(version, x + PAD + STATUS_LABEL_W, cy + 0.5f, Theme.fade(Theme.TEXT_DIM, fade));
        cy += 30;
        String reset = I18n.t("settings.reset");
        // Reset replaces the whole settings record with the defaults, regardless of the current
        // values.
        Widgets.button(ui, "reset", x + PAD, cy, Widgets.buttonWidth(ui, reset) + 12, 19,
                reset, false, fade, () -> settings.update(v -> Settings.defaults()));

        ui.g.disableScissor();
    }

    private static void label(Ui ui, String text, float x, float y, float fade) {
        label(ui, text, x, y, LABEL_W, fade);
    }

    /**
     * The text is shortened to 6 pixels under the label width, and the 5.5-pixel offset centres it
     * vertically within the row.
     */
    private static void label(Ui ui, String text, float x, float y, float width, float fade) {
        ui.text(ui.ellipsize(text, width - 6, Ui.Style.UI), x, y + 5.5f, Theme.fade(Theme.TEXT_DIM, fade));
    }

    /**
     * Both the switch and a hit area over the row text run the same toggle; the hit area stops 34
     * pixels short so it leaves the switch alone.
     */
    private static void toggleRow(Ui ui, String id, String text, boolean on,
                                  float x, float w, float y, float fade, Runnable toggle) {
        ui.text(ui.ellipsize(text, w - PAD * 2 - 40, Ui.Style.UI),
                x + PAD, y + 5.5f, Theme.fade(Theme.TEXT, fade));
        Widgets.toggle(ui, id, x + w - PAD - 28, y + 2, on, fade, toggle);
        ui.hit(x + PAD, y, w - PAD * 2 - 34, 20, toggle);
    }

    /**
     * The dot is green when ok is true and amber otherwise; the detail text turns amber too and is
     * shortened to the space left between the dot and the right padding.
     */
    private static void status(Ui ui, String name, boolean ok, String detail,
                               float x, float w, float y, float fade) {
        label(ui, name, x + PAD, y, STATUS_LABEL_W, fade);
        float cx = x + PAD + STATUS_LABEL_W;
        Glass.pill(ui.g, cx, y + 8, 5, 5, 2.5f, Theme.fade(ok ? Theme.OK : Theme.AMBER, fade));
        ui.mono(ui.ellipsize(detail, w - PAD - (cx + 11 - x), Ui.Style.MONO),
                cx + 11, y + 6, Theme.fade(ok ? Theme.TEXT_DIM : Theme.AMBER, fade));
    }

    /**
     * Snaps a stored limit to its nearest step; ties go to the lower step because of the strict
     * comparison, so 1250 maps to 1000, which is 1/17 ≈ 0.059.
     */
    private static float limitPosition(int limit) {
        int nearest = 0;
        for (int i = 0; i < LIMITS.length; i++)
            if (Math.abs(LIMITS[i] - limit) < Math.abs(LIMITS[nearest] - limit)) nearest = i;
        return (float) nearest / (LIMITS.length - 1);
    }

    @Override
    public boolean scroll(double amount) {
        // A positive wheel amount scrolls toward the start, at 30 pixels per unit; returning true
        // marks the event as handled.
        scroller.scrollBy((float) -amount * 30);
        return true;
    }
}
