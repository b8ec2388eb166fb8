package com.sydetor.core.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * A multi-line text field driven by logical editing and navigation calls ({@link #type}, {@link #paste},
 * {@link #left}, {@link #up}, {@link #home}, {@link #submit}, ...), never by raw key codes.
 *
 * <p>Character input is sanitised at the door: control characters (which is all Backspace and Enter are,
 * as characters) are refused, so deletion and newline stay the keys' business.
 *
 * <p>Insertion, deletion and caret movement work in code points, never splitting a surrogate pair.
 */
public final class InputField {

    /** Maximum length of the field's text, in chars. */
    public static final int MAX_LENGTH = 4000;

    /** Maximum number of remembered prompts. */
    private static final int MAX_HISTORY = 50;

    private final StringBuilder text = new StringBuilder();
    private int caret;
    private final List<String> history = new ArrayList<>();
    private int historyPos = -1;
    private String draft = "";   // what was in the field before history browsing began

    public String text() {
        return text.toString();
    }

    public int caret() {
        return caret;
    }

    public boolean isEmpty() {
        return text.length() == 0;
    }

    public int lineCount() {
        int n = 1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                n++;
            }
        }
        return n;
    }

    // ---------- mutation ----------

    /** Inserts one printable code point; control characters (the editing keys' own chars) are refused. */
    public void type(int codePoint) {
        // This refuses C0 controls, DEL and the C1 range 128–159.
        if (codePoint < 32 || codePoint == 127 || codePoint >= 128 && codePoint < 160) {
            return;
        }
        String s = new String(Character.toChars(codePoint));
        // A supplementary code point needs two chars; if only one char is left it is refused
        // rather than split.
        if (text.length() + s.length() > MAX_LENGTH) {
            return;
        }
        insert(s);
    }

    /** Inserts a line break at the caret, if there is room. */
    public void newline() {
        // A newline is one char, so it fits while at least one char of room remains.
        if (text.length() < MAX_LENGTH) {
            insert("\n");
        }
    }

    /**
     * Inserts pasted text: line breaks become {@code '\n'}, tabs become spaces, other control characters
     * are dropped, and whatever does not fit in {@link #MAX_LENGTH} is cut at a code point boundary.
     */
    public void paste(String raw) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        StringBuilder clean = new StringBuilder();
        int i = 0;
        while (i < raw.length()) {
            int cp = raw.codePointAt(i);
            i += Character.charCount(cp);
            if (cp == '\r') {
                // A "\r\n" pair is consumed as a single line break, so Windows line endings do not
                // become double breaks.
                if (i < raw.length() && raw.charAt(i) == '\n') {
                    i++;
                }
                clean.append('\n');
            } else if (cp == '\n') {
                clean.append('\n');
            } else if (cp == '\t') {
                clean.append(' ');
            } else if (cp >= 32 && cp != 127 && (cp < 128 || cp >= 160)) {
                clean.appendCodePoint(cp);
            }
        }
        // Room is measured in chars, matching MAX_LENGTH; the text is cut before the first code
        // point that would overflow.
        int room = MAX_LENGTH - text.length();
        StringBuilder fit = new StringBuilder();
        int pos = 0;
        while (pos < clean.length()) {
            int cp = clean.codePointAt(pos);
            int n = Character.charCount(cp);
            if (fit.length() + n > room) {
                break;
            }
            fit.appendCodePoint(cp);
            pos += n;
        }
        if (fit.length() > 0) {
            insert(fit.toString());
        }
    }

    public void backspace() {
        if (caret > 0) {
            // Stepping back one code point removes both halves of a surrogate pair together.
            int prev = text.offsetByCodePoints(caret, -1);
            text.delete(prev, caret);
            caret = prev;
            edited();
        }
    }

    public void delete() {
        if (caret < text.length()) {
            int next = text.offsetByCodePoints(caret, 1);
            text.delete(caret, next);
            edited();
        }
    }

    /** Ctrl+Backspace: one word, trailing whitespace first. */
    public void deleteWordBack() {
        int target = wordLeftIndex();
        if (target < caret) {
            text.delete(target, caret);
            caret = target;
            edited();
        }
    }

    /** Empties the field and leaves history browsing; the history itself is kept. */
    public void clear() {
        text.setLength(0);
        caret = 0;
        historyPos = -1;
        draft = "";
    }

    private void insert(String s) {
        text.insert(caret, s);
        // The caret moves to the end of the inserted text, counted in chars.
        caret += s.length();
        edited();
    }

    private void edited() {
        // Any edit stops history browsing, so the next historyUp saves the edited text as the
        // draft.
        historyPos = -1;
    }

    // ---------- navigation ----------

    public void left() {
        if (caret > 0) {
            caret = text.offsetByCodePoints(caret, -1);
        }
    }

    public void right() {
        if (caret < text.length()) {
            caret = text.offsetByCodePoints(caret, 1);
        }
    }

    public void home() {
        // lineStart is computed in chars; for a caret at index 0 it returns 0.
        caret = lineStart(caret);
    }

    public void end() {
        int nl = text.indexOf("\n", caret);
        caret = nl < 0 ? text.length() : nl;
    }

    /** Moves to the same column on the previous line (clamped). At the first line the caret stays put. */
    public void up() {
        int start = lineStart(caret);
        if (start == 0) {
            return;
        }
        int col = caret - start;
        // start is after a '\n' at start - 1, so start - 1 is the end of the previous line.
        int prevEnd = start - 1;                 // the '\n' ending the previous line
        int prevStart = lineStart(prevEnd);
        // A column past the end of the shorter line is clamped to that line's end. The column
        // counts chars, so safe() moves the caret off a split surrogate pair.
        caret = safe(Math.min(prevStart + col, prevEnd));
    }

    /** Moves to the same column on the next line (clamped). At the last line the caret stays put. */
    public void down() {
        int nl = text.indexOf("\n", caret);
        if (nl < 0) {
            return;
        }
        int col = caret - lineStart(caret);
        int nextStart = nl + 1;
        int nextNl = text.indexOf("\n", nextStart);
        int nextEnd = nextNl < 0 ? text.length() : nextNl;
        caret = safe(Math.min(nextStart + col, nextEnd));
    }

    public void wordLeft() {
        caret = wordLeftIndex();
    }

    public void wordRight() {
        int pos = caret;
        while (pos < text.length() && !Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
        caret = pos;
    }

    private int wordLeftIndex() {
        int pos = caret;
        // Whitespace directly left of the caret is skipped first, and then the word before it.
        while (pos > 0 && Character.isWhitespace(text.charAt(pos - 1))) {
            pos--;
        }
        while (pos > 0 && !Character.isWhitespace(text.charAt(pos - 1))) {
            pos--;
        }
        return pos;
    }

    private int lineStart(int index) {
        // The search starts at index - 1, so a caret sitting just after a '\n' is already at its
        // line's start.
        return index <= 0 ? 0 : text.lastIndexOf("\n", index - 1) + 1;
    }

    /** Never leaves the caret between the two halves of a surrogate pair. */
    private int safe(int index) {
        if (index > 0 && index < text.length()
                && Character.isLowSurrogate(text.charAt(index))
                && Character.isHighSurrogate(text.charAt(index - 1))) {
            return index - 1;
        }
        return index;
    }

    // ---------- submit ----------

    /**
     * The sendable prompt, or {@code null} if there is nothing to send. Pushes it onto the recall history
     * and empties the field; the history is bounded, and an immediate repeat is not stored twice.
     */
    public String submit() {
        String t = text.toString().strip();
        if (t.isEmpty()) {
            return null;
        }
        // Only a repeat of the newest entry is skipped; an older identical prompt is stored again.
        if (history.isEmpty() || !history.get(history.size() - 1).equals(t)) {
            history.add(t);
            while (history.size() > MAX_HISTORY) {
                // The oldest prompt is dropped first.
                history.remove(0);
            }
        }
        clear();
        return t;
    }

    // ---------- history recall ----------

    /**
     * Replaces the recall history with previous prompts, given newest first, so the most recent prompt is
     * the first one {@link #historyUp} reaches.
     */
    public void seedHistory(List<String> newestFirst) {
        history.clear();
        historyPos = -1;
        for (String p : newestFirst) {
            if (p != null && !p.isBlank() && history.size() < MAX_HISTORY) {
                // Inserting each prompt at the front reverses newest-first input into oldest-first
                // storage, so the newest prompt ends up last and historyUp reaches it first.
                history.add(0, p.strip());
            }
        }
    }

    /** Steps back through the history, saving the unsent text on the first step. */
    public void historyUp() {
        if (history.isEmpty()) {
            return;
        }
        if (historyPos == -1) {
            draft = text.toString();
            // The first step goes to the newest entry, which is stored last.
            historyPos = history.size() - 1;
        } else if (historyPos > 0) {
            historyPos--;
        }
        setText(history.get(historyPos));
    }

    public void historyDown() {
        if (historyPos == -1) {
            return;
        }
        if (historyPos < history.size() - 1) {
            historyPos++;
            setText(history.get(historyPos));
        } else {
            historyPos = -1;
            // Stepping down past the newest entry brings back the text that was in the field
            // before browsing began.
            setText(draft);
        }
    }

    private void setText(String s) {
        text.setLength(0);
        text.append(s);
        caret = text.length();
    }

    // ---------- slash completion ----------

    /** True when Tab should complete rather than insert: a lone {@code /verb} with the caret at its end. */
    public boolean canComplete() {
        // Any whitespace stops completion, so only a lone "/verb" with nothing after it is
        // completed.
        if (text.length() == 0 || text.charAt(0) != '/' || caret != text.length()) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** Replaces the field with {@code /commandName } followed by a space, ready for an argument. */
    public void applyCompletion(String commandName) {
        setText("/" + commandName + " ");
        historyPos = -1;
    }
}
