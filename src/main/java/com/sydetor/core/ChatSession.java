/*
 * Holds the chat transcript and turn state behind the session's monitor: every public method of
 * the session is synchronized. Readers get MessageView copies instead of the mutable Entry
 * objects. ChatSink callbacks append user, system and tool entries, grow a trailing open assistant
 * entry, and bump revision so a poller can detect changes. finishTurn closes all entries, appends
 * a RESULT entry and publishes a Completion with a new turn number. The list is capped at
 * MAX_MESSAGES by dropping the oldest entries.
 */
package com.sydetor.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Session de chat thread-safe.
 */
public final class ChatSession implements ChatSink {

    /**
     * appendMessage removes entries from the front beyond this count. Ids keep increasing, so an
     * entry's id is not its list index.
     */
    public static final int MAX_MESSAGES = 200;

    public enum Role {
        USER,
        ASSISTANT,
        SYSTEM,
        TOOL,
        RESULT
    }

    public record MessageView(long id, Role role, String text, String result, boolean running, boolean ok, int blocks) {
    }

    /**
     * eventId is the turnCounter value at completion, which lets a reader tell a new completion
     * from one it has already seen.
     */
    public record Completion(long eventId, BuildOutcome outcome, String text) {
        public boolean isDone() {
            return outcome == BuildOutcome.DONE;
        }
    }

    public record ToolProgress(long startedAt, String label) {
        /**
         * Elapsed seconds come from integer division of milliseconds, so 2999 ms shows as 2 s. A
         * non-empty label is appended after a separator.
         */
        public String describe(long now) {
            String elapsed = DurationFormatter.format((now - startedAt) / 1000L);
            if (label == null || label.isEmpty()) {
                return elapsed;
            }
            return elapsed + " · " + label;
        }
    }

    public record SessionState(boolean streaming, String toolOutput, Completion outcome) {
    }

    /**
     * Mutable; it is only read or changed while the session lock is held. text is a StringBuilder
     * so streamed chunks can be appended in place.
     */
    static final class Entry {
        final long id;
        final Role role;
        final String name;
        StringBuilder text = new StringBuilder();
        String result = "";
        boolean running;
        boolean ok = true;
        int blocks;

        Entry(long id, Role role, String name, String initial, boolean running) {
            this.id = id;
            this.role = role;
            this.name = name;
            this.text.append(initial);
            this.running = running;
        }

        MessageView toRecord() {
            return new MessageView(id, role, text.toString(), result, running, ok, blocks);
        }
    }

    private final List<Entry> messages = new ArrayList<>();
    private boolean streaming;
    private Completion outcome;
    private ToolProgress progress;
    private String draft;
    private long turnCounter;
    /**
     * Incremented by every mutation, including appends through appendMessage. A reader compares it
     * with the last value it saw to decide whether to redraw.
     */
    private long revision;
    private long nextId;

    public synchronized List<MessageView> getMessages() {
        List<MessageView> snapshot = new ArrayList<>(messages.size());
        for (Entry entry : messages) {
            snapshot.add(entry.toRecord());
        }
        return snapshot;
    }

    public synchronized boolean isStreaming() {
        return streaming;
    }

    /**
     * Returns the newest running TOOL entry's text, which is the summary given to addToolCall.
     * Once that entry is finished, this returns null.
     */
    public synchronized String lastToolOutput() {
        for (int i = messages.size() - 1; i >= 0; i--) {
            Entry entry = messages.get(i);
            if (entry.role == Role.TOOL && entry.running) {
                return entry.text.toString();
            }
        }
        return null;
    }

    public synchronized Completion getOutcome() {
        return outcome;
    }

    public synchronized long getTurnCounter() {
        return turnCounter;
    }

    public synchronized SessionState getSnapshot() {
        // Java monitors are reentrant, so the nested synchronized call is allowed and all three
        // fields come from one consistent moment.
        return new SessionState(streaming, lastToolOutput(), outcome);
    }

    public synchronized ToolProgress getProgress() {
        return progress;
    }

    public synchronized long getRevision() {
        return revision;
    }

    @Override
    public synchronized void addUserMessage(String text) {
        appendMessage(new Entry(nextId++, Role.USER, null, text, false));
    }

    @Override
    public synchronized void addSystemMessage(String text) {
        appendMessage(new Entry(nextId++, Role.SYSTEM, null, text, false));
    }

    @Override
    public synchronized void appendAssistantText(String text) {
        // Only the last entry can be open. After a tool call or any other message follows it, the
        // next text starts a new assistant entry.
        Entry current = findOpenAssistant();
        if (current == null) {
            current = new Entry(nextId++, Role.ASSISTANT, null, "", true);
            appendMessage(current);
        }
        current.text.append(text);
        revision++;
    }

    @Override
    public synchronized void setAssistantText(String text) {
        Entry current = findOpenAssistant();
        if (current == null) {
            current = new Entry(nextId++, Role.ASSISTANT, null, "", true);
            appendMessage(current);
        }
        // Replaces the text outright and closes the entry, so a later append starts a fresh
        // assistant entry.
        current.text = new StringBuilder(text);
        current.running = false;
        revision++;
    }

    @Override
    public synchronized void addToolCall(String name, String summary) {
        // Closes the streaming assistant entry so text arriving after the tool call lands in a new
        // entry placed after it.
        closeOpenAssistant();
        appendMessage(new Entry(nextId++, Role.TOOL, name, summary, true));
    }

    @Override
    public synchronized void finishToolCall(String name, boolean ok, String summary) {
        // Searches newest-first for the newest TOOL entry with this name, whether or not it is
        // still running. A null name or no match changes nothing.
        for (int i = messages.size() - 1; i >= 0; i--) {
            Entry entry = messages.get(i);
            if (entry.role == Role.TOOL && name != null && name.equals(entry.name)) {
                entry.running = false;
                entry.ok = ok;
                entry.result = summary == null ? "" : summary;
                revision++;
                return;
            }
        }
    }

    @Override
    public synchronized void setStreaming(boolean streaming) {
        this.streaming = streaming;
        // Leaving streaming drops progress and draft, so getProgress and getVisibleDraft return
        // null afterwards.
        if (!streaming) {
            progress = null;
            draft = null;
        }
        revision++;
    }

    @Override
    public synchronized void setProgress(long startedAtMs, String label) {
        this.progress = new ToolProgress(startedAtMs, label == null ? "" : label);
        // New progress hides any earlier draft.
        this.draft = null;
        revision++;
    }

    @Override
    public synchronized void setDraft(String text) {
        this.draft = text;
        revision++;
    }

    public synchronized String getVisibleDraft() {
        return streaming ? draft : null;
    }

    @Override
    public synchronized void finishTurn(BuildOutcome outcome, String message, int blocks) {
        // Closes every entry, including an open assistant entry or a tool call with no finish.
        for (Entry entry : messages) {
            entry.running = false;
        }
        Entry terminal = new Entry(nextId++, Role.RESULT, null, message, false);
        terminal.ok = outcome == BuildOutcome.DONE;
        // A negative block count is stored as 0.
        terminal.blocks = Math.max(0, blocks);
        appendMessage(terminal);
        streaming = false;
        progress = null;
        draft = null;
        // Pre-increment, so the first completion has eventId 1.
        this.outcome = new Completion(++turnCounter, outcome, message);
    }

    @Override
    public synchronized void clear() {
        // Leaves streaming, progress, draft, turnCounter and nextId untouched, so ids keep
        // counting up after a clear.
        messages.clear();
        outcome = null;
        revision++;
    }

    private Entry findOpenAssistant() {
        if (messages.isEmpty()) {
            return null;
        }
        Entry last = messages.get(messages.size() - 1);
        if (last.role == Role.ASSISTANT && last.running) {
            return last;
        }
        return null;
    }

    private void closeOpenAssistant() {
        Entry open = findOpenAssistant();
        if (open != null) {
            open.running = false;
        }
    }

    private void appendMessage(Entry entry) {
        messages.add(entry);
        // Each call adds one entry, so this loop removes at most the single oldest one.
        while (messages.size() > MAX_MESSAGES) {
            messages.remove(0);
        }
        revision++;
    }
}
