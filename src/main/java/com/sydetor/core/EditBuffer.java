/*
 * Holds the text of a multi-line prompt in a StringBuilder, with the cursor as a UTF-16 index.
 * Single-step movement and deletion move by whole code points. Typed and pasted input is filtered
 * for control and invisible characters and capped at MAX_LENGTH chars. Submitted prompts go into a
 * bounded history browsed by historyPrevious and historyNext. Browsing saves the current draft
 * when it starts and restores it after stepping past the newest entry. Edits through insertion or
 * deletion end browsing by resetting historyIndex.
 */
package com.sydetor.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Tampon de saisie multiligne avec curseur et historique.
 */
public final class EditBuffer {

    /**
     * Counted in UTF-16 chars, so a supplementary character uses two.
     */
    public static final int MAX_LENGTH = 4000;
    private static final int MAX_HISTORY = 50;

    private final StringBuilder text = new StringBuilder();
    private int cursor;
    private final List<String> history = new ArrayList<>();
    /**
     * -1 means the buffer is not browsing history; otherwise it indexes history, whose oldest
     * entry is at 0.
     */
    private int historyIndex = -1;
    /**
     * Text present when browsing started, restored when historyNext steps past the newest entry.
     */
    private String savedDraft = "";

    public String getText() {
        return text.toString();
    }

    public int getCursor() {
        return cursor;
    }

    public boolean isEmpty() {
        return text.length() == 0;
    }

    /**
     * Number of newline chars plus one, so an empty buffer has one line.
     */
    public int lineCount() {
        int lines = 1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                lines++;
            }
        }
        return lines;
    }

    public void insertCodePoint(int codePoint) {
        // Rejects C0 controls (including newline and tab, which only newline() and insert handle),
        // DEL, the C1 range 0x80–0x9F, and anything InvisibleChars flags.
        if (codePoint < 0x20 || codePoint == 0x7F || (codePoint >= 0x80 && codePoint < 0xA0)
                || InvisibleChars.isInvisible(codePoint)) {
            return;
        }
        String addition = new String(Character.toChars(codePoint));
        // A character is rejected whole rather than split when only one char of room is left.
        if (text.length() + addition.length() > MAX_LENGTH) {
            return;
        }
        insertAtCursor(addition);
    }

    public void newline() {
        // Only one char is added here, so the >= check is enough.
        if (text.length() >= MAX_LENGTH) {
            return;
        }
        insertAtCursor("\n");
    }

    public void insert(String pasted) {
        if (pasted == null || pasted.isEmpty()) {
            return;
        }
        StringBuilder cleaned = new StringBuilder();
        int index = 0;
        while (index < pasted.length()) {
            int codePoint = pasted.codePointAt(index);
            index += Character.charCount(codePoint);
            // CRLF and a lone CR both become one newline, and tab becomes a single space. Every
            // other code point must pass the same filter as insertCodePoint.
            if (codePoint == '\r') {
                if (index < pasted.length() && pasted.charAt(index) == '\n') {
                    index++;
                }
                cleaned.append('\n');
            } else if (codePoint == '\n') {
                cleaned.append('\n');
            } else if (codePoint == '\t') {
                cleaned.append(' ');
            } else if (codePoint >= 0x20
                    && codePoint != 0x7F
                    && (codePoint < 0x80 || codePoint >= 0xA0)
                    && !InvisibleChars.isInvisible(codePoint)) {
                cleaned.appendCodePoint(codePoint);
            }
        }
        // Truncates the cleaned text on a code point boundary to fit the remaining room. With 3
        // chars left, "ab😀" keeps only "ab", because the emoji needs two more chars.
        int remaining = MAX_LENGTH - text.length();
        StringBuilder accepted = new StringBuilder();
        int codePointIndex = 0;
        while (codePointIndex < cleaned.length()) {
            int codePoint = cleaned.codePointAt(codePointIndex);
            int size = Character.charCount(codePoint);
            if (accepted.length() + size > remaining) {
                break;
            }
            accepted.appendCodePoint(codePoint);
            codePointIndex += size;
        }
        if (accepted.length() > 0) {
            insertAtCursor(accepted.toString());
        }
    }

    public void backspace() {
        if (cursor <= 0) {
            return;
        }
        // Steps back one code point, so a surrogate pair is deleted whole.
        int previous = text.offsetByCodePoints(cursor, -1);
        text.delete(previous, cursor);
        cursor = previous;
        resetHistoryIndex();
    }

    public void deleteForward() {
        if (cursor >= text.length()) {
            return;
        }
        // The cursor stays put, since the text after it moves left.
        int next = text.offsetByCodePoints(cursor, 1);
        text.delete(cursor, next);
        resetHistoryIndex();
    }

    public void deleteToWordStart() {
        int start = findWordStart();
        if (start < cursor) {
            text.delete(start, cursor);
            cursor = start;
            resetHistoryIndex();
        }
    }

    public void clear() {
        text.setLength(0);
        cursor = 0;
        historyIndex = -1;
        savedDraft = "";
    }

    private void insertAtCursor(String addition) {
        text.insert(cursor, addition);
        cursor += addition.length();
        resetHistoryIndex();
    }

    private void resetHistoryIndex() {
        historyIndex = -1;
    }

    public void moveLeft() {
        if (cursor > 0) {
            cursor = text.offsetByCodePoints(cursor, -1);
        }
    }

    public void moveRight() {
        if (cursor < text.length()) {
            cursor = text.offsetByCodePoints(cursor, 1);
        }
    }

    public void moveToLineStart() {
        cursor = findLineStart(cursor);
    }

    public void moveToLineEnd() {
        int newline = text.indexOf("\n", cursor);
        cursor = newline < 0 ? text.length() : newline;
    }

    /**
     * The column is counted in chars from the line start and clamped to the previous line's
     * length. In "abcdef\nxy" with the cursor at 9 (column 2), moving up lands at 2.
     * snapToCodePoint corrects a landing between surrogates.
     */
    public void moveLineUp() {
        int lineStart = findLineStart(cursor);
        if (lineStart == 0) {
            return;
        }
        int column = cursor - lineStart;
        int previousNewline = lineStart - 1;
        int previousLineStart = findLineStart(previousNewline);
        cursor = snapToCodePoint(Math.min(previousLineStart + column, previousNewline));
    }

    public void moveLineDown() {
        int newline = text.indexOf("\n", cursor);
        if (newline < 0) {
            return;
        }
        int column = cursor - findLineStart(cursor);
        int nextLineStart = newline + 1;
        int nextNewline = text.indexOf("\n", nextLineStart);
        int nextLineEnd = nextNewline < 0 ? text.length() : nextNewline;
        // The target is clamped to the next line's end. In "abcdef\nxy", cursor 5 (column 5) moves
        // down to min(12, 9) = 9.
        cursor = snapToCodePoint(Math.min(nextLineStart + column, nextLineEnd));
    }

    public void moveWordLeft() {
        cursor = findWordStart();
    }

    /**
     * Skips the rest of the current word, then any whitespace, landing at the next word's start or
     * at the end of the text.
     */
    public void moveWordRight() {
        int position = cursor;
        while (position < text.length() && !Character.isWhitespace(text.charAt(position))) {
            position++;
        }
        while (position < text.length() && Character.isWhitespace(text.charAt(position))) {
            position++;
        }
        cursor = position;
    }

    /**
     * Skips whitespace to the left, then non-whitespace. In "foo bar  " with the cursor at 9, this
     * returns 4.
     */
    private int findWordStart() {
        int position = cursor;
        while (position > 0 && Character.isWhitespace(text.charAt(position - 1))) {
            position--;
        }
        while (position > 0 && !Character.isWhitespace(text.charAt(position - 1))) {
            position--;
        }
        return position;
    }

    private int findLineStart(int from) {
        if (from <= 0) {
            return 0;
        }
        // Searching from from − 1 means a cursor just after a newline is its own line start.
        // Called with a newline's own index, as moveLineUp does, it finds the line that newline
        // ends.
        int newline = text.lastIndexOf("\n", from - 1);
        return newline < 0 ? 0 : newline + 1;
    }

    /**
     * If the position splits a surrogate pair, it is moved back to the pair's start.
     */
    private int snapToCodePoint(int position) {
        if (position > 0 && position < text.length()
                && Character.isLowSurrogate(text.charAt(position))
                && Character.isHighSurrogate(text.charAt(position - 1))) {
            return position - 1;
        }
        return position;
    }

    public String submit() {
        // The stored and returned value is stripped. Blank input returns null and leaves the
        // buffer unchanged.
        String value = text.toString().strip();
        if (value.isEmpty()) {
            return null;
        }
        // A prompt equal to the newest entry is not stored again. Beyond MAX_HISTORY, the oldest
        // entries are dropped.
        if (history.isEmpty() || !history.get(history.size() - 1).equals(value)) {
            history.add(value);
            while (history.size() > MAX_HISTORY) {
                history.remove(0);
            }
        }
        clear();
        return value;
    }

    /**
     * Reads prompts newest-first: each is inserted at the front, so the first given ends up as the
     * newest entry. Once MAX_HISTORY prompts are stored, the remaining older ones are ignored.
     * savedDraft is not reset.
     */
    public void restoreHistory(List<String> prompts) {
        history.clear();
        historyIndex = -1;
        for (String prompt : prompts) {
            if (prompt != null && !prompt.isBlank() && history.size() < MAX_HISTORY) {
                history.add(0, prompt.strip());
            }
        }
    }

    public void historyPrevious() {
        if (history.isEmpty()) {
            return;
        }
        // The first press saves the draft and shows the newest entry. Later presses step older and
        // stay on the oldest entry.
        if (historyIndex == -1) {
            savedDraft = text.toString();
            historyIndex = history.size() - 1;
        } else if (historyIndex > 0) {
            historyIndex--;
        }
        replaceText(history.get(historyIndex));
    }

    public void historyNext() {
        if (historyIndex == -1) {
            return;
        }
        if (historyIndex < history.size() - 1) {
            historyIndex++;
            replaceText(history.get(historyIndex));
        } else {
            historyIndex = -1;
            replaceText(savedDraft);
        }
    }

    private void replaceText(String value) {
        text.setLength(0);
        text.append(value);
        cursor = text.length();
    }

    /**
     * True only while the text is a single whitespace-free token starting with '/' and the cursor
     * is at its end: "/he" qualifies, "/help x" does not.
     */
    public boolean isSlashCommand() {
        if (text.length() == 0 || text.charAt(0) != '/' || cursor != text.length()) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public void setSlashCommand(String name) {
        // The trailing space makes isSlashCommand return false afterwards.
        replaceText("/" + name + " ");
        historyIndex = -1;
    }
}
