/*
 * Draws the panel's conversation page. Each conversation line is wrapped and measured once into a
 * Block, and kept in a per-line cache until the conversation version, the usable width or the
 * tool-details setting changes. desiredHeight and render both run layout first, so blocks and
 * blocksTotal are current before either reads them. Render scrolls and clips to the page, skips
 * rows outside the view, fades rows near the edges, and slides in lines newer than those present
 * at open. It puts Undo / Redo on the newest result row and adds follow-up chips under a
 * successful final build; an empty conversation gets a staggered welcome with starter chips
 * instead.
 */
package com.sydetor.client.ui;

import com.sydetor.client.ClientSession;
import com.sydetor.core.i18n.I18n;
import com.sydetor.core.session.SessionController;
import com.sydetor.core.templates.FollowUps;
import com.sydetor.core.templates.Template;
import com.sydetor.core.templates.Templates;
import com.sydetor.core.ui.Conversation;
import com.sydetor.core.ui.Labels;
import com.sydetor.core.ui.Markdown;
import com.sydetor.core.ui.Scroller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Util;

/**
 * The Create page: the conversation — user prompts, assistant replies, and build results as
 * compact rows. The Undo / Redo actions sit directly on the newest build's own row.
 *
 * <p>While the conversation is empty the page shows a welcome instead: the mark, a title and
 * subtitle, and a few chips that send a starter prompt.
 */
final class CreatePage implements Page {
    private static final float LINE = 12f; // pixels per wrapped text line
    /**
     * Horizontal inset on each side; layout wraps text to the page width minus twice PAD minus 6.
     */
    private static final float PAD = 12f;

    private final PageHost host;
    private final Conversation convo = ClientSession.conversation();
    private final SessionController session = ClientSession.controller();
    private final Scroller scroller = new Scroller(true);
    /**
     * Start time of the welcome's staggered entrance; age is measured from this.
     */
    private final long openedAt = Util.getMillis();
    /**
     * Id of the newest line when the page opened, or -1 if the conversation was empty then; lines
     * with an id at or below it start fully shown.
     */
    private final long maxIdAtOpen;

    /** A wrapped, measured conversation row. */
    private record Block(Conversation.Line line, List<FormattedCharSequence> wrapped, float height,
                         float textWidth) {}

    /**
     * The -1 version and width below can't match a real pass, so the first layout always runs.
     */
    private List<Block> blocks = List.of();
    private long blocksVersion = -1;
    private float blocksWidth = -1;
    private boolean blocksToolDetails = true;
    private float blocksTotal;

    /** Per-line wrap cache, so new lines do not re-wrap every row. */
    private Map<Conversation.Line, Block> blockCache = new HashMap<>();

    CreatePage(PageHost host) {
        this.host = host;
        // Lines already present when the panel opened stay visible; only later ones animate in.
        List<Conversation.Line> lines = convo.lines();
        this.maxIdAtOpen = lines.isEmpty() ? -1 : lines.get(lines.size() - 1).id();
    }

    @Override
    public float desiredHeight(Ui ui, float width, float maxHeight) {
        List<Conversation.Line> lines = convo.lines();
        if (lines.isEmpty()) return Math.min(124f, maxHeight); // mark, title, chips and hint
        // The usable text width is the page width less both pads and 6, for example 300 - 24 - 6 =
        // 270.
        layout(ui.font, lines, width - PAD * 2 - 6);
        // Rows, follow-up space and a 14px margin, capped at the height the host offers.
        return Math.min(maxHeight, blocksTotal + extras(lines) + 14f);
    }

    @Override
    public void render(Ui ui, float x, float y, float w, float h, float fade) {
        List<Conversation.Line> lines = convo.lines();
        if (lines.isEmpty()) {
            welcome(ui, x, y, w, h, fade);
            return;
        }
        layout(ui.font, lines, w - PAD * 2 - 6);
        float extra = extras(lines);
        // Content height adds an 8px margin to the rows and any follow-up space; the scroller
        // clamps its offset against this and the visible height.
        float contentH = blocksTotal + extra + 8;
        scroller.layout(contentH, h);
        scroller.update(ui.dt, ClientSession.settings().get().reduceMotion());

        // Rows start 4px below the top edge and move up by the scroll offset.
        float top = y + 4 - scroller.offset();
        ui.g.enableScissor(Math.round(x), Math.round(y), Math.round(x + w), Math.round(y + h));

        // The last result row is the one that carries the Undo / Redo controls.
        int lastResult = -1;
        // Keeps the index of the last RESULT row, or -1 when there is none.
        for (int i = 0; i < blocks.size(); i++)
            if (blocks.get(i).line().kind() == Conversation.Kind.RESULT) lastResult = i;

        float cy = top;
        for (int i = 0; i < blocks.size(); i++) {
            Block b = blocks.get(i);
            // Zero-height rows (hidden tool steps) and rows fully outside the view are skipped,
            // but cy still advances so the rows after them keep their positions.
            if (b.height() <= 0 || cy + b.height() < y || cy > y + h) {
                cy += b.height();
                continue;
            }
            // Softly fade lines out near the scroll edges so text never hard-clips.
            float topFade = Math.max(0f, Math.min(1f, (cy + b.height() - y - 2) / 22f));
            float bottomFade = Math.max(0f, Math.min(1f, (y + h - cy - 2) / 22f));
            // New lines fade and slide in; lines present at open start fully shown.
            String key = "line:" + b.line().id();
            // Lines already present at open start at 1, and new lines start at 0; appear then
            // scales the alpha and shrinks a 6px downward slide.
            float appear = ui.bank.value(key, b.line().id() <= maxIdAtOpen ? 1f : 0f,
                    1f, false);
            float slide = (1f - appear) * 6f;
            drawBlock(ui, b, x, cy + slide, w, fade * appear * Math.min(topFade, bottomFade),
                    i == lastResult);
            cy += b.height();
        }
        // cy now sits just under the last row, where the reserved FOLLOW_H space begins.
        if (extra > 0 && lastResult >= 0) {
            drawFollowUps(ui, x, cy + 2, w, fade);
        }
        ui.g.disableScissor();
    }

    /** Reserve room under the newest result for the follow-up chips, when they show. */
    private static final float FOLLOW_H = 26f;

    private float extras(List<Conversation.Line> lines) {
        return followUpsVisible(lines) ? FOLLOW_H : 0f;
    }

    private boolean followUpsVisible(List<Conversation.Line> lines) {
        // Chips show only when idle and the newest line is a successful result that placed at
        // least one block.
        if (convo.busy() || lines.isEmpty()) return false;
        Conversation.Line last = lines.get(lines.size() - 1);
        return last.kind() == Conversation.Kind.RESULT && last.ok() && last.blocks() > 0;
    }

    /** Follow-up chips for the last build, fading in after it lands. */
    private void drawFollowUps(Ui ui, float x, float y, float w, float fade) {
        // Follow-ups are chosen from the newest user prompt, or from an empty string if there is
        // none.
        String lastPrompt = "";
        List<Conversation.Line> lines = convo.lines();
        for (int i = lines.size() - 1; i >= 0; i--) {
            if (lines.get(i).kind() == Conversation.Kind.USER) {
                lastPrompt = lines.get(i).text();
                break;
            }
        }
        // The finish sequence seeds both the chip choice and the animation key, so each finished
        // run fades in a new set of chips.
        int seed = (int) convo.finishSeq();
        float appear = ui.bank.value("follow:" + seed, 0f, 1f, false);
        float cx = x + PAD + 4;
        for (var s : FollowUps.after(lastPrompt, seed)) {
            float cw = Widgets.chipWidth(ui, s.label());
            // The first chip that would pass the right pad ends the row; later chips are dropped
            // even if they are narrower.
            if (cx + cw > x + w - PAD) break;
            Widgets.chipAt(ui, "follow:" + s.label(), cx, y + (1f - appear) * 4, cw, 17f,
                    s.label(), false, fade * appear, () -> host.send(s.prompt()));
            cx += cw + 6;
        }
    }

    /** First open: say what this does and offer starting points. */
    private void welcome(Ui ui, float x, float y, float w, float h, float fade) {
        // Age sets the stagger: mark at once, title after 70ms, chips after 140ms, hint after
        // 220ms.
        long age = Util.getMillis() - openedAt;
        float cx = x + w / 2;
        // Staggered entrance: mark, title, chips, hint — each a moment after the last.
        float markAppear = ui.bank.value("welcome:0", 0f, age > 0 ? 1f : 0f, false);
        float titleAppear = ui.bank.value("welcome:1", 0f, age > 70 ? 1f : 0f, false);
        float chipsAppear = ui.bank.value("welcome:2", 0f, age > 140 ? 1f : 0f, false);
        float hintAppear = ui.bank.value("welcome:3", 0f, age > 220 ? 1f : 0f, false);

        float lh = 26;
        Logo.draw(ui.g, cx - Logo.widthFor(lh) / 2, y + 12 + (1 - markAppear) * 5, lh, fade * markAppear);
        String title = I18n.t("welcome.title");
        ui.bold(title, cx - ui.widthBold(title) / 2, y + 46 + (1 - titleAppear) * 5,
                Theme.fade(Theme.TEXT, fade * titleAppear));
        String sub = I18n.t("welcome.sub");
        ui.text(sub, cx - ui.width(sub) / 2, y + 61 + (1 - titleAppear) * 5,
                Theme.fade(Theme.TEXT_DIM, fade * titleAppear));

        // Up to three starting points. Fewer when the panel is narrow, rather than clipping one
        // in half.
        List<Template> ideas = new ArrayList<>(ideas());
        // Starting at -6 leaves the last chip's gap out of the total, for example chips of 50 and
        // 60 give -6 + 56 + 66 = 110.
        float total = -6;
        for (Template t : ideas) total += Widgets.chipWidth(ui, t.title()) + 6;
        // Drops ideas from the end until the row fits between the pads, always keeping at least
        // one chip.
        while (total > w - PAD * 2 && ideas.size() > 1) {
            ideas.remove(ideas.size() - 1);
            total = -6;
            for (Template t : ideas) total += Widgets.chipWidth(ui, t.title()) + 6;
        }
        // Centres the chip row on the page.
        float chipX = cx - total / 2;
        float chipY = y + 80 + (1 - chipsAppear) * 5;
        for (Template t : ideas) {
            // Each chip advances the cursor by the value chip returns plus a 6px gap.
            chipX += Widgets.chip(ui, "idea:" + t.id(), chipX, chipY, t.title(),
                    false, fade * chipsAppear, () -> host.send(t.prompt())) + 6;
        }

        String hint = I18n.t("welcome.hint");
        ui.text(hint, cx - ui.width(hint) / 2, y + 106 + (1 - hintAppear) * 4,
                Theme.fade(Theme.TEXT_FAINT, fade * hintAppear));
    }

    /** Three starter templates, rotated hourly. */
    private static List<Template> ideas() {
        List<Template> all = Templates.all();
        // The hour count since the epoch picks a start index, then every seventh template is
        // taken, for example 20 templates at hour 45 give indices 5, 12 and 19.
        int start = (int) ((System.currentTimeMillis() / 3_600_000L) % all.size());
        List<Template> out = new ArrayList<>(3);
        for (int i = 0; i < 3; i++) out.add(all.get((start + i * 7) % all.size()));
        return out;
    }

    @Override
    public boolean scroll(double amount) {
        // Wheel input is inverted and scaled to 28px per unit.
        scroller.scrollBy((float) -amount * 28f);
        return true;
    }

    @Override
    public boolean key(int key) {
        // These two key codes scroll up or down by 90px; any other key returns false.
        if (key == 75) { scroller.scrollBy(-90); return true; }
        if (key == 78) { scroller.scrollBy(90); return true; }
        return false;
    }

    private void layout(Font font, List<Conversation.Line> lines,
                        float width) {
        boolean toolDetails = ClientSession.settings().get().toolDetails();
        long v = convo.version();
        // Nothing is rebuilt unless the version, the setting or the width (beyond a 0.5px
        // tolerance) has changed.
        if (v == blocksVersion && Math.abs(width - blocksWidth) < 0.5f
                && toolDetails == blocksToolDetails) return;
        // Only a width or setting change drops the cache; a version change alone keeps it, so only
        // the new lines get measured.
        if (Math.abs(width - blocksWidth) >= 0.5f || toolDetails != blocksToolDetails) {
            // A width or density change re-wraps everything; new lines do not.
            blockCache = new HashMap<>();
        }
        blocksVersion = v;
        blocksWidth = width;
        blocksToolDetails = toolDetails;
        // Only lines new since the last pass are wrapped; older rows reuse their measurement.
        List<Block> out = new ArrayList<>(lines.size());
        // The next cache is filled only from the current lines, so entries for lines no longer
        // present are not carried over.
        Map<Conversation.Line, Block> next = new HashMap<>();
        float total = 0;
        for (Conversation.Line ln : lines) {
            Block b = blockCache.get(ln);
            if (b == null) b = block(font, ln, width, toolDetails);
            next.put(ln, b);
            out.add(b);
            total += b.height();
        }
        blockCache = next;
        blocks = out;
        blocksTotal = total;
    }

    private static Block block(Font font, Conversation.Line ln,
                               float width, boolean toolDetails) {
        return switch (ln.kind()) {
            case USER -> {
                // User text wraps at 80% of the width minus 16, for example 270 gives 200px; the
                // widest wrapped line sizes the bubble.
                List<FormattedCharSequence> wrapped = font.split(
                        Theme.ui(ln.text()), (int) (width * 0.8f - 16));
                float tw = 0;
                for (FormattedCharSequence s : wrapped) tw = Math.max(tw, font.width(s));
                // Height is 12px per line plus 12 for the bubble padding, so two lines give 36.
                yield new Block(ln, wrapped, wrapped.size() * LINE + 12, tw);
            }
            case ASSISTANT, SYSTEM -> {
                // Replies are shown as plain text from their Markdown; status lines as written.
                String shown = ln.kind() == Conversation.Kind.ASSISTANT
                        ? Markdown.plain(ln.text()) : ln.text();
                List<FormattedCharSequence> wrapped = font.split(Theme.ui(shown), (int) width);
                // At least one line of height even when nothing wraps; two lines give 2 * 12 + 6 =
                // 30.
                yield new Block(ln, wrapped,
                        Math.max(1, wrapped.size()) * LINE + 6, 0);
            }
            // The per-step detail is an option; a running step always shows.
            case TOOL -> new Block(ln, List.of(),
                    toolDetails || ln.running() ? 17 : 0, 0);
            // Any other kind, including RESULT, gets a fixed 24px row.
            default -> new Block(ln, List.of(), 24, 0);
        };
    }

    private void drawBlock(Ui ui, Block b, float x, float y, float w, float fade,
                           boolean lastResult) {
        Conversation.Line ln = b.line();
        Font font = ui.font;
        switch (ln.kind()) {
            case USER -> {
                // The bubble is the text width plus 18 and is right-aligned inside the pad; text
                // sits 9px in.
                float bw = b.textWidth() + 18;
                float bx = x + w - PAD - bw;
                Glass.pill(ui.g, bx, y + 2, bw, b.height() - 4, 9,
                        Theme.fade(0x59A77BFF, fade));
                for (int i = 0; i < b.wrapped().size(); i++)
                    ui.text(b.wrapped().get(i), bx + 9, y + 7 + i * LINE, Theme.fade(Theme.TEXT, fade));
            }
            case ASSISTANT -> {
                for (int i = 0; i < b.wrapped().size(); i++)
                    ui.text(b.wrapped().get(i), x + PAD + 4, y + 3 + i * LINE,
                            Theme.fade(Theme.TEXT, fade));
            }
            case SYSTEM -> {
                for (int i = 0; i < b.wrapped().size(); i++)
                    ui.text(b.wrapped().get(i), x + PAD + 4, y + 3 + i * LINE,
                            Theme.fade(Theme.TEXT_DIM, fade));
            }
            case TOOL -> {
                int dot = ln.running() ? Theme.AMBER : (ln.ok() ? Theme.OK : Theme.ERR);
                // A running step pulses its dot's alpha between 0 and 1 on a sine of the clock
                // divided by 170.
                float pulse = ln.running() ? 0.5f + 0.5f * (float) Math.sin(ui.now / 170.0) : 1f;
                Glass.pill(ui.g, x + PAD + 5, y + 6.5f, 5, 5, 2.5f, Theme.fade(dot, fade * pulse));
                String label = Labels.tool(ln.text());
                ui.text(label, x + PAD + 18, y + 4, Theme.fade(Theme.TEXT_DIM, fade));
                // No detail while running; on success the detail goes through the block label
                // formatter, and on failure it is shown as written in the error colour.
                String info = ln.running() ? "" : (ln.ok() ? Labels.blocks(ln.detail()) : ln.detail());
                if (!info.isEmpty()) {
                    float dx = x + PAD + 18 + ui.width(label) + 8;
                    float maxW = (x + w - PAD) - dx;
                    // The detail is left out when under 40px of room remains after the label.
                    if (maxW > 40) {
                        ui.mono(ui.ellipsize(info, maxW, Ui.Style.MONO),
                                dx, y + 4.5f, Theme.fade(ln.ok() ? Theme.TEXT_FAINT : Theme.ERR, fade));
                    }
                }
            }
            case RESULT -> {
                int dot = ln.ok() ? Theme.OK : Theme.ERR;
                Glass.pill(ui.g, x + PAD + 5, y + 9.5f, 5, 5, 2.5f, Theme.fade(dot, fade));
                // On the newest build, Undo / Redo sit on its own row.
                boolean pills = lastResult && ln.ok() && ln.blocks() > 0;
                String undo = I18n.t("button.undo"), redo = I18n.t("button.redo");
                float undoW = Widgets.buttonWidth(ui, undo), redoW = Widgets.buttonWidth(ui, redo);
                float buttons = undoW + redoW + 6;
                // The title leaves room for both buttons when they show, and is never ellipsized
                // below 60px.
                float maxW = (w - PAD * 2) - 18 - (pills ? buttons + 6 : 0);
                ui.bold(ui.ellipsize(ln.text(), Math.max(60, maxW), Ui.Style.BOLD),
                        x + PAD + 18, y + 7.5f, Theme.fade(ln.ok() ? Theme.TEXT : Theme.ERR, fade));
                if (pills) {
                    float bx = x + w - PAD - buttons;
                    Widgets.button(ui, "undo", bx, y + 3, undoW, 18, undo, false, fade,
                            () -> session.submit("/undo"));
                    Widgets.button(ui, "redo", bx + undoW + 6, y + 3, redoW, 18, redo, false, fade,
                            () -> session.submit("/redo"));
                }
            }
            default -> {
            }
        }
    }
}
