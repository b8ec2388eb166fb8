package com.sydetor.core.ui;

import com.sydetor.core.estimate.Durations;
import com.sydetor.core.session.RunEnd;
import com.sydetor.core.session.UiSink;

import java.util.ArrayList;
import java.util.List;

/**
 * The transcript: everything the player reads in the chat area, kept as plain data. It implements
 * {@link UiSink} (so it receives the engine's notifications directly) and is read by the screen for
 * layout and rendering.
 *
 * <p>One mutable entry stays open while the assistant is talking; {@link #assistantDelta} and
 * {@link #assistantDone} both write into that same entry, so a streamed reply is a single entry. A tool
 * call closes the open entry, so text after it starts a new one.
 *
 * <p>Every mutator and reader is {@code synchronized}: notifications and reads may come from different
 * threads.
 */
public final class Conversation implements UiSink {

    /** Keeps the transcript bounded: the oldest entries are dropped beyond this. */
    public static final int MAX_LINES = 200;

    public enum Kind {USER, ASSISTANT, SYSTEM, TOOL, RESULT}

    /**
     * One immutable, rendered entry. {@code text} is the main text (the streamed reply, the tool label),
     * {@code detail} is the secondary line under a tool call, {@code running} marks the entry still being
     * written to, {@code ok} colours a finished tool call or result, and {@code blocks} is the block count
     * a result reported.
     */
    public record Line(long id, Kind kind, String text, String detail, boolean running, boolean ok,
                       int blocks) {
    }

    /**
     * The latest run's outcome. {@code seq} increases with every RESULT line, so the screen can react to
     * each outcome exactly once, even two identical outcomes in a row.
     */
    public record Finish(long seq, RunEnd end, String message) {
        public boolean ok() {
            // Only DONE counts as success; every other RunEnd value is a failure for the screen.
            return end == RunEnd.DONE;
        }
    }

    /** The observable state as one value: busy flag, running tool (or {@code null}) and last outcome. */
    public record Status(boolean busy, String tool, Finish finish) {
    }

    /** The clock of the current run: the instant it started and the estimate given at start. */
    public record Timing(long startMillis, String estimate) {
        /** The live strip text, ticking from {@code nowMillis}: "clock · estimate", or just the clock. */
        public String line(long nowMillis) {
            String clock = Durations.clock((nowMillis - startMillis) / 1000L);
            // A null or empty estimate shows only the clock, e.g. "1:05" rather than "1:05 · ".
            return estimate == null || estimate.isEmpty() ? clock : clock + " \u00b7 " + estimate;
        }
    }

    private static final class Entry {
        /**
         * The serial becomes Line.id and never repeats, even after clear() or trimming, so the
         * screen can key entries on it.
         */
        final long serial;
        final Kind kind;
        /**
         * toolFinished matches on this id, so a TOOL entry with a null id can never be finished by
         * it.
         */
        final String id;            // engine call id (TOOL entries only), null otherwise
        StringBuilder text = new StringBuilder();
        String detail = "";
        boolean running;
        boolean ok = true;
        int blocks;

        Entry(long serial, Kind kind, String id, String text, boolean running) {
            this.serial = serial;
            this.kind = kind;
            this.id = id;
            this.text.append(text);
            this.running = running;
        }

        Line toLine() {
            return new Line(serial, kind, text.toString(), detail, running, ok, blocks);
        }
    }

    private final List<Entry> entries = new ArrayList<>();
    private boolean busy;
    private Finish lastFinish;
    private Timing timing;
    private long finishSeq;
    private long version;
    private long nextSerial;

    // ---------- reads ----------

    /** An immutable snapshot of the transcript, oldest first. */
    public synchronized List<Line> lines() {
        // Lines are built from the entries at call time, so later mutations of open entries do not
        // reach a returned snapshot.
        List<Line> out = new ArrayList<>(entries.size());
        for (Entry e : entries) {
            out.add(e.toLine());
        }
        return out;
    }

    public synchronized boolean busy() {
        return busy;
    }

    /** The tool call currently running, or {@code null}. */
    public synchronized String currentTool() {
        // Searching from the newest entry returns the latest running tool call if several are
        // open.
        for (int i = entries.size() - 1; i >= 0; i--) {
            Entry e = entries.get(i);
            if (e.kind == Kind.TOOL && e.running) {
                return e.text.toString();
            }
        }
        return null;
    }

    /** The last run's outcome, or {@code null} if none has finished since the last clear. */
    public synchronized Finish lastFinish() {
        return lastFinish;
    }

    public synchronized long finishSeq() {
        return finishSeq;
    }

    /** The whole observable state in one value. */
    public synchronized Status status() {
        // This calls a synchronized method while already holding the same lock, which is allowed
        // because Java monitors are reentrant.
        return new Status(busy, currentTool(), lastFinish);
    }

    /** The current run's clock, or {@code null} when idle. */
    public synchronized Timing runTiming() {
        return timing;
    }

    /** Bumped on every mutation, so a reader can tell whether anything changed. */
    public synchronized long version() {
        return version;
    }

    // ---------- writes (UiSink) ----------

    @Override
    public synchronized void user(String text) {
        add(new Entry(nextSerial++, Kind.USER, null, text, false));
    }

    @Override
    public synchronized void system(String text) {
        add(new Entry(nextSerial++, Kind.SYSTEM, null, text, false));
    }

    @Override
    public synchronized void assistantDelta(String text) {
        // Only the last entry can be the open reply, so any entry added after it means the next
        // delta starts a new reply.
        Entry open = openAssistant();
        if (open == null) {
            open = new Entry(nextSerial++, Kind.ASSISTANT, null, "", true);
            add(open);
        }
        open.text.append(text);
        // This bumps version itself because appending to an existing entry does not go through
        // add().
        version++;
    }

    @Override
    public synchronized void assistantDone(String fullText) {
        Entry open = openAssistant();
        if (open == null) {
            open = new Entry(nextSerial++, Kind.ASSISTANT, null, "", true);
            add(open);
        }
        // The final text replaces the streamed text instead of adding to it, so the entry ends up
        // exactly as fullText.
        open.text = new StringBuilder(fullText);
        open.running = false;
        version++;
    }

    @Override
    public synchronized void toolStarted(String id, String label) {
        // The reply is closed before the tool entry is added; afterwards the last entry is the
        // tool, so openAssistant would return null anyway.
        closeAssistant(); // a tool call ends the current text block
        add(new Entry(nextSerial++, Kind.TOOL, id, label, true));
    }

    @Override
    public synchronized void toolFinished(String id, boolean ok, String summary) {
        for (int i = entries.size() - 1; i >= 0; i--) {
            Entry e = entries.get(i);
            // A null id never matches, so a completion without an id is dropped.
            if (e.kind == Kind.TOOL && id != null && id.equals(e.id)) {
                e.running = false;
                e.ok = ok;
                // A null summary is stored as "" so the detail line is never null.
                e.detail = summary == null ? "" : summary;
                version++;
                return;
            }
        }
        // No matching call: a completion for a tool this transcript never saw is ignored.
    }

    @Override
    public synchronized void busy(boolean busy) {
        this.busy = busy;
        if (!busy) {
            // Leaving the timing in place would keep the live strip ticking for a run that has
            // stopped.
            timing = null; // a stopped run takes its clock with it
        }
        version++;
    }

    @Override
    public synchronized void runStarted(long startMillis, String estimate) {
        this.timing = new Timing(startMillis, estimate == null ? "" : estimate);
        version++;
    }

    @Override
    public synchronized void runFinished(RunEnd end, String message, int blocks) {
        // Closing every running entry stops abandoned tool calls or an unfinished reply from
        // showing a spinner forever.
        for (Entry e : entries) { // any call still "running" is over now
            e.running = false;
        }
        Entry result = new Entry(nextSerial++, Kind.RESULT, null, message, false);
        result.ok = end == RunEnd.DONE;
        // A negative block count is clamped to 0.
        result.blocks = Math.max(0, blocks);
        add(result);
        busy = false;
        timing = null;     // the run's clock stops here
        // finishSeq is incremented before it is stored, so the first Finish has seq 1 and 0 means
        // no outcome yet. The version bump comes from add() above.
        lastFinish = new Finish(++finishSeq, end, message);
    }

    @Override
    public synchronized void cleared() {
        // The serial and finishSeq counters keep going, so ids and outcome numbers never repeat
        // after a clear.
        entries.clear();
        lastFinish = null;
        version++;
    }

    // ---------- internals ----------

    private Entry openAssistant() {
        if (entries.isEmpty()) {
            return null;
        }
        Entry last = entries.get(entries.size() - 1);
        return last.kind == Kind.ASSISTANT && last.running ? last : null;
    }

    private void closeAssistant() {
        Entry open = openAssistant();
        if (open != null) {
            open.running = false;
        }
    }

    private void add(Entry e) {
        entries.add(e);
        while (entries.size() > MAX_LINES) {
            // The oldest entries are removed; removing index 0 shifts the list, which is
            // acceptable at 200 entries.
            entries.remove(0);
        }
        version++;
    }
}
