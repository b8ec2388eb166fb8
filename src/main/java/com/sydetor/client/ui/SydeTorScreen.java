/*
 * Draws and drives a centred in-game overlay panel with an input row, a tab bar and one page per
 * tab, and routes keyboard, IME and mouse input into it. Each render call advances the springs
 * from the real frame time and lays the panel out. It draws into a scissored area and rebuilds the
 * clickable hit and drag regions, which later mouse events test against. Closing is deferred:
 * onClose only flags it, and render calls the base close once the open spring has faded out.
 * Submitted prompts are recorded in the session's prompt history, sent to the session controller,
 * and the CREATE tab is then shown.
 */
package com.sydetor.client.ui;

import com.sydetor.SydeTorMod;
import com.sydetor.client.ClientSession;
import com.sydetor.core.commands.CommandRegistry;
import com.sydetor.core.i18n.I18n;
import com.sydetor.core.license.LicenseState;
import com.sydetor.core.motion.Blink;
import com.sydetor.core.motion.Easing;
import com.sydetor.core.motion.FrameClock;
import com.sydetor.core.motion.Spring;
import com.sydetor.core.session.SessionController;
import com.sydetor.core.ui.Conversation;
import com.sydetor.core.ui.InputField;
import com.sydetor.core.ui.Tab;
import com.sydetor.core.zone.Zone;
import com.sydetor.game.SydeTorRuntime;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.LongSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

/**
 * The whole panel — input row, tabs, and four pages — sized from a spring on the content height,
 * so tab switches and suggestion lists resize smoothly.
 *
 * <p>Input editing and IME text arrive from Minecraft's {@code keyPressed} / {@code charTyped} /
 * {@code TextInputManager}. Key codes are SDL scancodes.
 */
public final class SydeTorScreen extends Screen implements PageHost {
    /**
     * Compared with the incoming key code next to 40 so that both Enter keys go through the same
     * branch.
     */
    private static final int SDL_KP_ENTER = 88;

    /**
     * TABS_H is both the tab bar height and the height of a one-line input row; each extra input
     * line adds LINE, and PAD insets the hairlines from the panel sides.
     */
    private static final float LINE = 12f, PAD = 12f, TABS_H = 30f;
    /**
     * Caps the input row's growth: at four lines it is 30 + 3 * 12 = 66 units tall, and longer
     * text scrolls to keep the caret visible.
     */
    private static final int MAX_INPUT_LINES = 4;

    /**
     * One field per input context: index 0 serves CREATE and SETTINGS, 1 TEMPLATES and 2 HISTORY.
     * Only index 0 is seeded with prompt history, and send and fillInput always write to it.
     */
    private final InputField[] inputs = {new InputField(), new InputField(), new InputField()};
    private final Conversation convo = ClientSession.conversation();
    private final SessionController session = ClientSession.controller();
    private final CommandRegistry registry = ClientSession.registry();
    /**
     * Named animated values such as "send" and "sugsel:<name>"; it is advanced once per frame
     * before anything reads it.
     */
    private final Ui.Bank bank = new Ui.Bank();
    /**
     * Rebuilt from scratch every frame, so mouse events test against the regions drawn in the
     * previous frame.
     */
    private final List<Ui.Hit> hits = new ArrayList<>();
    private final List<Ui.Drag> drags = new ArrayList<>();
    /**
     * Set when a click lands in a drag region and cleared on any release; while set, mouse drags
     * feed it the x position.
     */
    private Ui.Drag dragging;
    private final Page[] pages = new Page[Tab.values().length];

    /**
     * tabDirection is +1 when moving to a later tab and -1 when moving to an earlier one; it signs
     * the vertical slide in drawPages.
     */
    private Tab tab = ClientSession.lastTab(); private Tab previousTab; private int tabDirection = 1;
    /**
     * tabSwitch runs from 0 to 1 over a tab change, tabIndicator holds the highlight pill's
     * position in tab units, open runs from 0 to 1 while opening, and contentHeight is the
     * animated page height.
     */
    private final Spring tabSwitch = Spring.smooth(1f), tabIndicator = Spring.snappy(tab.ordinal()),
            open = Spring.snappy(0f), contentHeight = Spring.smooth(0f);
    /**
     * closing makes input handlers swallow events until render finishes the close; contentPlaced
     * makes the first frame snap the height instead of growing from 0.
     */
    private boolean closing, contentPlaced;
    private final long openedAt = Util.getMillis();
    private long lastKeyAt = openedAt;
    private final FrameClock frames = new FrameClock();
    /**
     * Static and volatile so setNanoClock can replace the frame time source for every instance;
     * passing null restores the default.
     */
    private static volatile LongSupplier nanoClock = Util::getNanos;
    /**
     * The last finish sequence number handled, so each new finish triggers at most one glint.
     */
    private long seenFinish;
    /**
     * Long.MIN_VALUE means no glint has started.
     */
    private long glintStart = Long.MIN_VALUE;
    /**
     * Index of the highlighted suggestion. It is reset to 0 on typing and on tab switches, and
     * render clamps it back to 0 when the list shrinks.
     */
    private int suggestIndex;
    /**
     * Kept in GUI units from the last drawTabs call; tabCenterPx multiplies these by the GUI
     * scale.
     */
    private final float[] tabCenterX = new float[Tab.values().length];
    private float tabCenterY;
    /**
     * NaN whenever the zone chip was not drawn in the last frame, which makes zoneClosePx return
     * null.
     */
    private float zoneCrossX = Float.NaN, zoneCrossY = Float.NaN;
    private float panelX, panelY, panelW, panelH;   // last frame's panel box

    /**
     * Capturing finishSeq here means a finish that happened before the panel opened never glints.
     * Snapping the indicator keeps the pill from sliding in on open.
     */
    public SydeTorScreen() {
        super(Component.literal(I18n.t("app.name")));
        seenFinish = convo.finishSeq();
        inputs[0].seedHistory(ClientSession.prompts().recent());
        pages[Tab.CREATE.ordinal()] = new CreatePage(this);
        pages[Tab.TEMPLATES.ordinal()] = new TemplatesPage(this);
        pages[Tab.HISTORY.ordinal()] = new HistoryPage(this);
        pages[Tab.SETTINGS.ordinal()] = new SettingsPage();
        tabIndicator.snap(tab.ordinal());
    }

    @Override public boolean isPauseScreen() { return false; }

    /**
     * Chooses the license hint over the zone or create hint when the input is empty.
     */
    private static boolean needsKey(LicenseState state) {
        return state.status() == LicenseState.Status.UNLICENSED
                || state.status() == LicenseState.Status.INVALID;
    }
    public static void setNanoClock(LongSupplier replacement) {
        nanoClock = replacement == null ? Util::getNanos : replacement;
    }

    // ---- live panel geometry ----
    public Tab tab() { return tab; }
    /**
     * Returns a new array on each call, holding the box computed in the most recent render.
     */
    public float[] bounds() { return new float[]{panelX, panelY, panelW, panelH}; }
    /**
     * Null when no zone chip was drawn; otherwise the cross centre multiplied by Glass.guiScale().
     */
    public double[] zoneClosePx() {
        if (Float.isNaN(zoneCrossX)) return null;
        float s = Glass.guiScale();
        return new double[]{zoneCrossX * s, zoneCrossY * s};
    }
    public double[] tabCenterPx(Tab which) {
        float s = Glass.guiScale();
        return new double[]{tabCenterX[which.ordinal()] * s, tabCenterY * s};
    }

    /**
     * Starts text input so that IME composition reaches this screen, then lets the remembered
     * tab's page react to being shown.
     */
    @Override
    protected void init() {
        minecraft.textInputManager().startTextInput(this);
        pages[tab.ordinal()].shown();
        Sounds.tick(1f);
    }

    /**
     * Stops the text input started in init and stores the tab so the next panel reopens on it.
     */
    @Override
    public void removed() {
        minecraft.textInputManager().stopTextInput(this);
        ClientSession.rememberTab(tab);
    }

    /**
     * Only raises a flag: render animates open towards 0 and then calls the base close. Repeated
     * calls while closing do nothing.
     */
    @Override
    public void onClose() {
        if (!closing) { closing = true; ClientSession.rememberTab(tab); }  // render finishes the close
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Alpha scales from 0 to 16 with the open spring, so the backdrop is at most a faint
        // black; at open 0.5 the fill colour is 0x08000000.
        int alpha = (int) (16f * Math.max(0f, Math.min(1f, open.value())));
        g.fill(0, 0, g.guiWidth(), g.guiHeight(), alpha << 24);
    }

    private InputField input() {
        // CREATE and SETTINGS share field 0, so text typed on one is still there on the other.
        return switch (tab) { case TEMPLATES -> inputs[1]; case HISTORY -> inputs[2]; default -> inputs[0]; };
    }

    // -------------------------------------------------------------- PageHost
    @Override public void send(String prompt) {
        Sounds.send();
        ClientSession.prompts().add(prompt);
        session.submit(prompt);
        inputs[0].seedHistory(ClientSession.prompts().recent());
        show(Tab.CREATE);
    }

    /**
     * Replaces rather than appends to field 0, then moves to CREATE so the filled text is visible.
     */
    @Override public void fillInput(String text) {
        inputs[0].clear();
        inputs[0].paste(text);
        show(Tab.CREATE);
        touch();
    }

    /**
     * Switching to the current tab is a no-op. Otherwise the transition restarts from 0, and the
     * click pitch rises with the ordinal; ordinal 2, for example, gives 1.25 + 0.2 = 1.45.
     */
    @Override public void show(Tab next) {
        if (next == tab) return;
        previousTab = tab;
        tabDirection = next.ordinal() >= tab.ordinal() ? 1 : -1;
        tab = next;
        tabSwitch.snap(0f);
        tabSwitch.target(1f);
        suggestIndex = 0;
        ClientSession.rememberTab(next);
        pages[next.ordinal()].shown();
        Sounds.tick(1.25f + 0.1f * next.ordinal());
        touch();
    }

    /**
     * Pages read this as a search filter, so only the list tabs expose their stripped text and the
     * others get an empty string.
     */
    @Override public String filter() {
        return tab == Tab.TEMPLATES || tab == Tab.HISTORY ? input().text().strip() : "";
    }

    // -------------------------------------------------------------- render

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
        // Any runtime failure while drawing is logged, and the panel closes at once instead of
        // failing again on every frame.
        try {
            render(g, mouseX, mouseY);
        } catch (RuntimeException e) {
            SydeTorMod.LOGGER.error("CRAFT AI panel failed to render; closing it", e);
            closing = false;   // close immediately through the base path, skipping the closing animation
            super.onClose();
        }
    }

    /**
     * Order matters: the regions are cleared first, then the clock, bank and springs advance, a
     * pending close may end the frame, and then layout and drawing run.
     */
    private void render(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        hits.clear();
        drags.clear();
        Font font = Minecraft.getInstance().font;
        long now = Util.getMillis();
        float dt = frames.tick(nanoClock.getAsLong());   // real frame time
        boolean reduce = ClientSession.settings().get().reduceMotion();
        bank.frame(dt, reduce);
        var ui = new Ui(g, font, mouseX, mouseY, dt, now, bank, hits, drags);

        open.target(closing ? 0f : 1f);
        open.update(dt, reduce);
        tabSwitch.update(dt, reduce);
        tabIndicator.target(tab.ordinal());
        tabIndicator.update(dt, reduce);
        float openAlpha = Math.max(0f, Math.min(1f, open.value()));

        // Under reduced motion the close completes on the first frame after onClose, without a
        // fade.
        if (closing && (openAlpha < 0.02f || reduce)) { super.onClose(); return; }

        watchFinish(now);

        int gw = g.guiWidth(), gh = g.guiHeight();
        // Takes 74% of the GUI width clamped to [340, 500], then caps it at 16 below the full
        // width. Width 480 gives 355.2, width 400 gives 340, and width 300 gives 284.
        float w = Math.min(gw - 16f, Math.max(340f, Math.min(500f, gw * 0.74f)));
        float x = (gw - w) / 2f;
        float top0 = Math.max(16f, gh * 0.07f);

        InputField input = input();

        // ---- size spring: inputRow → (tabs + suggestions | page content) ----
        boolean promptTab = tab == Tab.CREATE || tab == Tab.SETTINGS;
        // Suggestions replace the page content only on CREATE and SETTINGS and only when the field
        // allows completion.
        List<CommandRegistry.Spec> suggestions = promptTab && input.canComplete()
                ? registry.suggest(input.text()) : List.of();
        if (suggestIndex >= suggestions.size()) suggestIndex = 0;

        int inputLines = Math.min(MAX_INPUT_LINES, input.lineCount());
        float inputH = TABS_H + (inputLines - 1) * LINE;
        // Subtracts the input row, the 30-unit tab bar and 32 units kept for the footer, with a
        // floor of 60.
        float maxContent = Math.max(60f, gh - top0 - inputH - 30f - 32f);   // page never reaches the footer
        // Each row takes 22 units plus 10 of padding. With maxContent 120 up to 5 rows fit, so 3
        // suggestions show 3 rows, and at least 1 row is always shown.
        int visibleRows = Math.max(1, Math.min(suggestions.size(), (int) ((maxContent - 10f) / 22f)));
        // Three suggestion rows give 3 * 22 + 10 = 76; otherwise the page reports its own height
        // within maxContent.
        float contentTarget = !suggestions.isEmpty()
                ? visibleRows * 22f + 10f
                : pages[tab.ordinal()].desiredHeight(ui, w, maxContent);
        if (!contentPlaced) { contentHeight.snap(contentTarget); contentPlaced = true; }
        contentHeight.target(contentTarget);
        contentHeight.update(dt, reduce);
        float contentH = Math.max(0f, contentHeight.value());

        // Input row, hairline, tab bar, hairline, then content.
        float h = inputH + 1f + TABS_H + 1f + contentH;
        // The panel starts 9 units lower while closed and rises as it opens.
        float y = top0 - (1f - openAlpha) * 9f;
        panelX = x; panelY = y; panelW = w; panelH = h;

        // "breathe": the whole panel scales about its top centre while opening and closing
        float scale = reduce ? 1f : 0.965f + 0.035f * open.value();
        // Translate, scale, translate back: this scales about the point (gw / 2, y) rather than
        // the origin.
        g.pose().pushMatrix();
        g.pose().translate(gw / 2f, y);
        g.pose().scale(scale, scale);
        g.pose().translate(-gw / 2f, -y);
        // The radius is capped at half the height so a short panel still gets valid rounded ends.
        Glass.panel(g, x, y, w, h, Math.min(16f, h / 2f), openAlpha);
        drawInputRow(ui, font, x, y, w, inputH, openAlpha, now, input);

        // ---- tabs ----
        float tabsTop = y + inputH;
        Glass.pill(g, x + PAD, tabsTop, w - PAD * 2, 0.5f, 0, Theme.fade(Theme.HAIRLINE, openAlpha));
        drawTabs(ui, x, tabsTop + 1, w, openAlpha);

        // The literal 30 here matches TABS_H, and the hairline height is added on both sides.
        float contentTop = tabsTop + 1 + 30;
        Glass.pill(g, x + PAD, contentTop, w - PAD * 2, 0.5f, 0, Theme.fade(Theme.HAIRLINE, openAlpha));
        contentTop += 1;

        // Content clips to the panel, so rows can't paint outside it while the height spring moves.
        float bottom = y + h - 2;
        g.enableScissor(Math.round(x), Math.round(contentTop), Math.round(x + w), Math.round(bottom));
        if (!suggestions.isEmpty()) {
            drawSuggestions(ui, x, contentTop, w, suggestions, visibleRows, openAlpha);
        } else {
            drawPages(ui, x, contentTop, w, contentH, openAlpha);
        }
        g.disableScissor();

        // generation shows a shimmer along the panel's bottom edge
        if (convo.busy()) drawBusyShimmer(g, x, y + h, w, openAlpha, now);
        g.pose().popMatrix();

        // ---- footer: context hint, or the generation timing line ----
        if (y + h + 9 < gh - 56) drawFooter(ui, gw, y + h + 9, suggestions.isEmpty() ? null : suggestions, openAlpha);
    }

    /**
     * A failed finish still advances seenFinish but starts no glint.
     */
    private void watchFinish(long now) {
        long seq = convo.finishSeq();
        if (seq != seenFinish) {
            seenFinish = seq;
            Conversation.Finish finish = convo.lastFinish();
            if (finish != null && finish.ok()) glintStart = now;   // one glint sweep per success
        }
    }

    /**
     * Cross-fades the two pages. At p = 0.5 the old page is gone (1 - 1.1 clamps to 0), while the
     * new one has opacity 0.33 and sits 5 units off in the travel direction.
     */
    private void drawPages(Ui ui, float x, float top, float w, float contentH, float open) {
        Page current = pages[tab.ordinal()];
        float p = Math.max(0f, Math.min(1f, tabSwitch.value()));
        // Progress above 0.995 is treated as finished, which avoids drawing a practically
        // invisible outgoing page.
        if (previousTab != null && p < 0.995f) {
            Page old = pages[previousTab.ordinal()];
            float outFade = Math.max(0f, 1f - p * 2.2f);
            if (outFade > 0.01f) {
                // The outgoing page's hits and drags are thrown away by restoring the snapshot, so
                // only the incoming page responds to clicks.
                List<Ui.Hit> keep = new ArrayList<>(hits);
                List<Ui.Drag> keepDrags = new ArrayList<>(drags);
                old.render(ui, x, top - tabDirection * 8f * p, w, contentH, open * outFade);
                hits.clear(); hits.addAll(keep);
                drags.clear(); drags.addAll(keepDrags);
            }
            // The incoming page stays invisible for the first quarter of the transition and
            // reaches full opacity at p = 1.
            float inFade = Math.max(0f, (p - 0.25f) / 0.75f);
            current.render(ui, x, top + tabDirection * 10f * (1f - p), w, contentH, open * inFade);
        } else {
            current.render(ui, x, top, w, contentH, open);
        }
    }

    // ---- input row: logo, (zone chip), text, caret, send button ----
    private void drawInputRow(Ui ui, Font font, float x, float y, float w, float inputH, float open, long now, InputField input) {
        var g = ui.g;
        float lx = x + 12, ly = y + 6;
        // Glint progress runs from 0 to 1 over 900 ms from glintStart; -1 disables it when no
        // glint has started or motion is reduced.
        float glint = glintStart != Long.MIN_VALUE && !ClientSession.settings().get().reduceMotion()
                ? (now - glintStart) / 900f : -1f;
        if (glint >= 0f && glint <= 1f) {
            float pop = 1f + 0.12f * Easing.bell(glint);   // one small "alive" pulse as the glint passes
            // The offsets move the logo up and left as it grows, so the larger logo stays roughly
            // in place.
            Logo.draw(g, lx + 1 - (pop - 1f) * 7f, ly + 1 - (pop - 1f) * 8f, 16f * pop, open);
            Glass.glint(g, lx - 2, ly - 1, 22f, 20f, 10f, Easing.inOutCubic(glint), open * Easing.bell(glint) * 1.3f);
        } else {
            Logo.draw(g, lx + 1, ly + 1, 16f, open);
        }

        // The text column lies between the logo and the send button; the zone chip narrows it
        // further.
        float tx0 = x + 38, tx1 = x + w - 46;

        // zone chip
        Optional<Zone> zone = SydeTorRuntime.zone();
        // Cleared every frame so stale cross coordinates never outlive the chip.
        zoneCrossX = Float.NaN; zoneCrossY = Float.NaN;
        if (zone.isPresent() && (tab == Tab.CREATE || tab == Tab.SETTINGS)) {
            String chip = I18n.t("zone.chip", zone.get().dimensions());
            float chipW = ui.width(chip) + 26f;
            float chipX = tx1 - chipW + 2;
            Glass.pill(g, chipX, y + 6, chipW, 18f, 9f, Theme.fade(0x33A77BFF, open));
            Glass.pillOutline(g, chipX, y + 6, chipW, 18f, 9f, Theme.fade(0x66A77BFF, open));
            ui.text(chip, chipX + 8, y + 11, Theme.fade(Theme.TEXT, open));
            float crossX = chipX + chipW - 12;
            float xh = ui.hover("zoneclear", crossX - 5, y + 8, 12, 14);
            ui.text("\u00D7", crossX, y + 10.5f, Theme.fade(Theme.mix(Theme.TEXT_DIM, Theme.TEXT, xh), open));
            // Clearing runs the same command path as typed input, by submitting "/zone clear" to
            // the session.
            ui.hit(crossX - 5, y + 6, 14, 18, () -> { session.submit("/zone clear"); touch(); });
            zoneCrossX = crossX + 2; zoneCrossY = y + 6 + 9f;
            tx1 = chipX - 6;
        }

        // text
        String text = input.text();
        // The default case covers CREATE and SETTINGS, where the license hint takes priority over
        // the zone hint.
        if (text.isEmpty()) {
            String hint = switch (tab) {
                case TEMPLATES -> I18n.t("input.hint.templates");
                case HISTORY -> I18n.t("input.hint.history");
                default -> needsKey(ClientSession.license().state()) ? I18n.t("input.hint.license")
                        : (zone.isPresent() ? I18n.t("input.hint.zone") : I18n.t("input.hint.create"));
            };
            ui.text(ui.ellipsize(hint, tx1 - tx0 - 4, Ui.Style.UI), tx0, y + 11, Theme.fade(Theme.TEXT_FAINT, open));
        }
        // A limit of -1 keeps trailing empty strings, so "ab\n" becomes ["ab", ""] and a caret
        // after the newline has a line to sit on.
        String[] split = text.split("\n", -1);
        int caret = input.caret();
        int caretLine = 0, caretCol = 0, seen = 0;
        for (int i = 0; i < split.length; i++) {
            if (caret <= seen + split[i].length()) { caretLine = i; caretCol = caret - seen; break; }
            seen += split[i].length() + 1;
        }
        int first = Math.max(0, Math.min(caretLine - 3, split.length - MAX_INPUT_LINES));
        int shownLines = Math.min(MAX_INPUT_LINES, split.length - first);
        float caretX = font.width(Theme.ui(split[caretLine].substring(0, Math.min(caretCol, split[caretLine].length()))));
        // Scrolls horizontally only once the caret would come within 10 units of the column's
        // right edge.
        float scrollX = Math.max(0f, caretX - (tx1 - tx0) + 10f);
        g.enableScissor(Math.round(tx0), Math.round(y + 2), Math.round(tx1), Math.round(y + inputH - 2));
        for (int i = 0; i < shownLines; i++) {
            String ln = split[first + i];
            if (!ln.isEmpty()) ui.text(ln, tx0 - scrollX, y + 11 + i * LINE, Theme.fade(Theme.TEXT, open));
        }
        // IME candidate windows should appear beside the real caret, not the default text cursor.
        minecraft.textInputManager().setTextInputArea(
                Math.round(tx0 - scrollX + caretX),
                Math.round(y + 9 + (caretLine - first) * LINE),
                Math.round(tx0 - scrollX + caretX) + 1,
                Math.round(y + 22 + (caretLine - first) * LINE));
        // Under reduced motion the caret stays solid for 600 ms after input and then toggles every
        // 530 ms. At 600 ms, 600/530 = 1 is odd, so it is hidden; at 1100 ms, 2 is even, so it is
        // shown.
        float blink = ClientSession.settings().get().reduceMotion()
                ? (now - lastKeyAt >= 600L && (((now - lastKeyAt) / 530L) % 2L != 0L) ? 0f : 1f)
                : Blink.alpha(now - lastKeyAt);
        if (blink > 0.01f) {
            float cy = y + 9 + (caretLine - first) * LINE;
            Glass.pill(g, tx0 - scrollX + caretX, cy, 1f, 13f, 0.5f, Theme.fade(Theme.ACCENT, open * blink));
        }
        g.disableScissor();

        // send button / busy spinner
        float rx = x + w - 34;
        if (convo.busy()) {
            for (int i = 0; i < 3; i++) {
                // Each dot lags the previous one by 0.9 radians, and negative sine values are
                // clamped, so the opacity pulses between 0.35 and 1.
                float ph = 0.35f + 0.65f * (float) Math.max(0, Math.sin(now / 240.0 - i * 0.9));
                Glass.pill(g, rx + 4 + i * 7, y + 13, 4f, 4f, 2f, Theme.fade(Theme.AMBER, open * ph));
            }
        } else {
            boolean ready = !input.isEmpty() && (tab == Tab.CREATE || tab == Tab.SETTINGS);
            // k eases the button between its idle colour and its accent colour as the field gains
            // or loses sendable text.
            float k = bank.value("send", 0f, ready ? 1f : 0f, true);
            float hover = ui.hover("send", rx, y + 6, 24, 18);
            int bg = Theme.mix(Theme.mix(0x14FFFFFF, 0x26FFFFFF, hover), 0xCCA77BFF, k);
            Glass.pill(g, rx, y + 6, 24, 18f, 9f, Theme.fade(bg, open));
            Icons.draw(g, Icons.Icon.ARROW_UP, rx + 7, y + 9, 10f, Theme.fade(Theme.mix(0x66FFFFFF, 0xFFFFFFFF, k), open));
            ui.hit(rx, y + 6, 24, 18, this::enter);
        }
    }

    // ---- tab bar with a sliding glass pill ----
    private void drawTabs(Ui ui, float x, float y, float w, float open) {
        var g = ui.g;
        Tab[] all = Tab.values();
        // Each tab gets an equal segment; while the spring moves, pos is fractional and the pill
        // sits between segments.
        float tx = x + PAD - 4, tw = w - PAD * 2 + 8;
        float seg = tw / all.length;
        float pos = tabIndicator.value();
        Glass.pill(g, tx + pos * seg + 2, y + 4, seg - 4, 22f, 11f, Theme.fade(0x26FFFFFF, open));
        Glass.pillOutline(g, tx + pos * seg + 2, y + 4, seg - 4, 22f, 11f, Theme.fade(0x33FFFFFF, open));
        Icons.Icon[] icons = {Icons.Icon.SPARK, Icons.Icon.GRID, Icons.Icon.CLOCK, Icons.Icon.SLIDERS};
        for (int i = 0; i < all.length; i++) {
            float sx = tx + i * seg;
            // Tabs within one unit of the indicator brighten towards full text colour as it slides
            // over them.
            float near = Math.max(0f, 1f - Math.abs(pos - i));
            float hover = ui.hover("tab:" + i, sx, y + 4, seg, 22);
            int color = Theme.mix(Theme.mix(Theme.TEXT_DIM, Theme.TEXT, hover * 0.85f), Theme.TEXT, near);
            String label = all[i].label();
            // Labels appear only on wide segments. A 340-wide panel gives (340 - 24 + 8) / 4 = 81
            // per segment, which is enough for labels.
            boolean showLabel = seg >= 78;
            float iconW = 11f, gap = showLabel ? 6f : 0f;
            float contentW = iconW + gap + (showLabel ? ui.width(label) : 0f);
            float cx = sx + (seg - contentW) / 2f;
            Icons.draw(g, icons[i], cx, y + 4 + (22f - iconW) / 2f, iconW, Theme.fade(color, open));
            if (showLabel) ui.text(label, cx + iconW + gap, y + 4 + (22f - 9f) / 2f + 0.5f, Theme.fade(color, open));
            Tab target = all[i];
            tabCenterX[i] = sx + seg / 2f; tabCenterY = y + 4 + 11f;
            ui.hit(sx, y + 4, seg, 22f, () -> show(target));
        }
    }

    // ---- slash-command suggestion list ----
    private void drawSuggestions(Ui ui, float x, float top, float w,
                                 List<CommandRegistry.Spec> suggestions, int visibleRows, float open) {
        Font font = ui.font;
        // Scrolls so the selected row is the last visible one when needed. With 8 suggestions, 5
        // rows and index 6, rows 2 to 6 are shown.
        int first = Math.max(0, Math.min(suggestIndex - visibleRows + 1, suggestions.size() - visibleRows));
        float usageCol = 0f;
        for (int i = first; i < first + visibleRows; i++) {
            // The usage column is as wide as the widest visible usage, so the descriptions line
            // up.
            usageCol = Math.max(usageCol, font.width(Theme.mono(suggestions.get(i).usage())));
        }
        float descX = x + 18 + usageCol + 14;
        for (int row = 0; row < visibleRows; row++) {
            int i = first + row;
            CommandRegistry.Spec s = suggestions.get(i);
            float ry = top + 5 + row * 22;
            boolean selected = i == suggestIndex;
            float hover = ui.hover("sug:" + s.name(), x + 8, ry, w - 16, 20);
            // The selection highlight animates per command name, so it follows the entry when the
            // list scrolls.
            float sel = bank.value("sugsel:" + s.name(), selected ? 1f : 0f, selected ? 1f : 0f, false);
            int bg = Theme.mix(Theme.mix(0x00FFFFFF, 0x16FFFFFF, hover), 0x40A77BFF, sel);
            Glass.pill(ui.g, x + 8, ry, w - 16, 20f, 8f, Theme.fade(bg, open));
            ui.mono(s.usage(), x + 18, ry + 6, Theme.fade(Theme.TEXT, open));
            float maxW = x + w - 18 - descX;
            if (maxW > 30) ui.text(ui.ellipsize(s.description(), maxW, Ui.Style.UI), descX, ry + 5.5f,
                        Theme.fade(Theme.TEXT_DIM, open));
            String name = s.name();
            ui.hit(x + 8, ry, w - 16, 20f, () -> { input().applyCompletion(name); touch(); });
        }
    }

    // ---- the busy shimmer: an amber segment sweeping the panel's bottom edge ----
    private void drawBusyShimmer(GuiGraphicsExtractor g, float x, float bottom, float w, float open, long now) {
        // One sweep takes 1600 ms and moves the segment from 18 units in from the left edge to 18
        // units in from the right edge.
        float seg = 70f, p = (now % 1600L) / 1600f;
        float sx = x + 18 + p * (w - 36 - seg);
        // Four stacked pills, each 14 units narrower and more opaque, taper the segment into a
        // brighter centre.
        for (int i = 0; i < 4; i++) {
            float shrink = i * 14f;
            Glass.pill(g, sx + shrink / 2, bottom - 1.5f, seg - shrink, 1f, 0.5f,
                    Theme.fade(Theme.AMBER, open * (0.25f + 0.2f * i)));
        }
    }

    // ---- context-sensitive footer ----
    private void drawFooter(Ui ui, int gw, float y, List<CommandRegistry.Spec> suggestions, float open) {
        String hint;
        // The priority is the suggestion hint, then the busy line with run timing if any, then the
        // per-tab hint.
        if (suggestions != null) hint = I18n.t("footer.suggest");
        else if (convo.busy()) {
            Conversation.Timing timing = convo.runTiming();
            hint = I18n.t("footer.busy") + (timing == null ? "" : "  ·  " + timing.line(System.currentTimeMillis()));
        } else hint = switch (tab) {
            case TEMPLATES -> I18n.t("footer.templates");
            case HISTORY -> I18n.t("footer.history");
            case CREATE -> ClientSession.estimateLine() + "  ·  " + I18n.t("footer.create");
            case SETTINGS -> I18n.t("footer.settings");
        };
        // The footer fades in only after open passes 0.6; at open 0.8 it draws at 0.8 * 0.5 = 0.4.
        float alpha = open * Math.min(1f, Math.max(0f, (open - 0.6f) / 0.4f));
        String shown = ui.ellipsize(hint, gw - 24f, Ui.Style.UI);
        ui.text(shown, gw / 2f - ui.width(shown) / 2f, y, Theme.fade(Theme.TEXT_FAINT, alpha));
    }

    // ---- input ----
    @Override
    public boolean keyPressed(KeyEvent event) {
        // Every key is consumed during the close animation.
        if (closing) return true;
        int keyCode = event.input();
        boolean shortcut = event.hasControlDownWithQuirk() || event.hasAltDown();
        InputField input = input();
        if (event.isEscape()) { onClose(); return true; }
        // tab switching: Ctrl/Alt + 1..4 (scancodes 30..33)
        if (shortcut && keyCode >= 30 && keyCode <= 33) {
            // Scancodes 30 to 33 map to digits 1 to 4; for example, 32 gives digit 3.
            Tab t = Tab.fromDigit(keyCode - 30 + 1);
            if (t != null) show(t);
            return true;
        }
        if (event.isPaste()) { input.paste(minecraft.keyboardHandler.getClipboard()); touch(); return true; }
        // Enter or keypad Enter
        if (keyCode == 40 || keyCode == SDL_KP_ENTER) {
            // Shift+Enter inserts a newline only on the prompt tabs; on other tabs it sends, like
            // plain Enter.
            if (event.hasShiftDown() && (tab == Tab.CREATE || tab == Tab.SETTINGS)) { input.newline(); touch(); }
            else enter();
            return true;
        }
        if (keyCode == 43) {   // Tab
            List<CommandRegistry.Spec> sug = suggestions(input);
            // Shift+Tab always cycles backwards through the tabs, even when suggestions are shown.
            if (!sug.isEmpty() && !event.hasShiftDown()) {
                input.applyCompletion(sug.get(Math.min(suggestIndex, sug.size() - 1)).name());
            } else {
                show(event.hasShiftDown() ? tab.previous() : tab.next());
            }
            touch();
            return true;
        }
        // the page handles its own keys while no suggestions are shown
        if (suggestions(input).isEmpty() && pages[tab.ordinal()].key(keyCode)) { touch(); return true; }
        if (keyCode == 42) {   // Backspace
            if (shortcut) input.deleteWordBack(); else input.backspace();
            touch(); return true;
        }
        if (keyCode == 76) { input.delete(); touch(); return true; }   // Delete
        if (keyCode == 80) {   // Left
            if (shortcut) input.wordLeft(); else input.left();
            touch(); return true;
        }
        if (keyCode == 79) {   // Right
            if (shortcut) input.wordRight(); else input.right();
            touch(); return true;
        }
        if (keyCode == 74) { input.home(); touch(); return true; }   // Home
        if (keyCode == 77) { input.end(); touch(); return true; }    // End
        if (keyCode == 82) {   // Up
            List<CommandRegistry.Spec> sug = suggestions(input);
            // Wraps around: from index 0 with 3 suggestions, Up selects 2.
            if (!sug.isEmpty()) suggestIndex = (suggestIndex - 1 + sug.size()) % sug.size();
            else if (input.lineCount() > 1) input.up(); else input.historyUp();
            touch(); return true;
        }
        if (keyCode == 81) {   // Down
            List<CommandRegistry.Spec> sug = suggestions(input);
            if (!sug.isEmpty()) suggestIndex = (suggestIndex + 1) % sug.size();
            else if (input.lineCount() > 1) input.down(); else input.historyDown();
            touch(); return true;
        }
        // Unhandled keys are reported as not handled.
        return false;
    }

    /**
     * Must match the condition render uses, so that keys act on the same list that is drawn.
     */
    private List<CommandRegistry.Spec> suggestions(InputField input) {
        boolean promptTab = tab == Tab.CREATE || tab == Tab.SETTINGS;
        return promptTab && input.canComplete() ? registry.suggest(input.text()) : List.<CommandRegistry.Spec>of();
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (closing) return true;
        // a 'k' arriving within the first 120 ms after opening is swallowed
        if (Util.getMillis() - openedAt < 120L && Character.toLowerCase(event.codepoint()) == 'k') return true;
        // Always reports the character as consumed, and any typing restarts the suggestion
        // highlight at the top.
        input().type(event.codepoint());
        suggestIndex = 0;
        touch();
        return true;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (closing) return true;
        double mx = event.x(), my = event.y();
        // Drag regions are tested before click regions, and the first match in draw order wins.
        for (Ui.Drag drag : drags) if (drag.contains(mx, my)) { dragging = drag; drag.onX().accept(mx); return true; }
        for (Ui.Hit hit : hits) if (hit.contains(mx, my)) { hit.action().run(); return true; }
        boolean inside = mx >= panelX && mx <= panelX + panelW && my >= panelY && my <= panelY + panelH;
        // A click inside the panel that hits nothing is still consumed; only clicks outside close
        // the panel.
        if (!inside) onClose();
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        if (dragging != null) { dragging.onX().accept(event.x()); return true; }
        return false;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        dragging = null;
        return false;
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        // Scrolling always goes to the current page and is reported as handled.
        pages[tab.ordinal()].scroll(scrollY);
        return true;
    }

    // ---- enter: slash-complete / launch template / submit ----
    private void enter() {
        InputField input = input();
        List<CommandRegistry.Spec> sug = suggestions(input);
        if (!sug.isEmpty()) {
            CommandRegistry.Spec chosen = sug.get(Math.min(suggestIndex, sug.size() - 1));
            // Drops the first character and lowercases the rest. Typing "/zone" with the chosen
            // name "zone" matches, so Enter moves on to submit instead of completing again.
            String typed = input.text().substring(1).toLowerCase();
            if (!typed.equals(chosen.name())) {   // not yet that command: Enter completes it first
                input.applyCompletion(chosen.name());
                touch();
                return;
            }
        }
        if (tab == Tab.TEMPLATES && pages[tab.ordinal()] instanceof TemplatesPage templates
                && templates.launchSelected()) {
            input.clear();
            touch();
            return;
        }
        // A null result means there is nothing to send; only the blink timer is reset.
        String text = input.submit();
        if (text != null) {
            Sounds.send();
            // Text from a list tab came from a different field, so field 0's history is re-seeded
            // before showing CREATE.
            if (tab == Tab.TEMPLATES || tab == Tab.HISTORY) {
                ClientSession.prompts().add(text);
                session.submit(text);
                inputs[0].seedHistory(ClientSession.prompts().recent());
                show(Tab.CREATE);
            } else {
                ClientSession.prompts().add(text);
                session.submit(text);
                if (tab != Tab.CREATE) show(Tab.CREATE);
            }
        }
        touch();
    }

    /**
     * Restarts the caret blink so the caret stays solid right after any input.
     */
    private void touch() { lastKeyAt = Util.getMillis(); }
}
