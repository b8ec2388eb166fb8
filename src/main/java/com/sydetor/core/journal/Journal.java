package com.sydetor.core.journal;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An append-and-undo journal recording, per unit, the state before the first
 * change this transaction.
 *
 * <p>The journal does NOT snapshot the whole universe. It remembers, for each
 * coordinate touched within an open transaction, the state of that coordinate
 * the moment before the first change. Undoing replays those entries
 * backwards. This is cheaper, you remember only what changed.</p>
 */
public final class Journal<S> {

    /** One transaction: the before-state of each coordinate touched. */
    public static final class Transaction<S> {
        private final String id;
        private final String label;
        private final long at;
        /** coordinate -> state before this transaction first touched it. */
        private final LinkedHashMap<Long, S> before = new LinkedHashMap<>();

        Transaction(String id, String label, long at) {
            this.id = id; this.label = label; this.at = at;
        }
        public String id() { return id; }
        public String label() { return label; }
        public long at() { return at; }
        public int size() { return before.size(); }
    }

    /** Applies a state back at a coordinate, returning the state it replaced. */
    public interface Applier<S> {
        S apply(long coord, S state);
    }

    public record Outcome(int transactions, int blocks) { }

    /** A compact history entry for display. */
    public record Entry(String id, String label, int blocks, long at, boolean undone) { }

    private final int max;
    /** Cap on the total blocks remembered across the journal, a memory limit against a huge build. Unbounded by default. */
    private final long maxBlocks;
    private final Deque<Transaction<S>> undo = new ArrayDeque<>();
    private final Deque<Transaction<S>> redo = new ArrayDeque<>();
    private long stored;
    private int seq;

    public Journal(int max) { this(max, Long.MAX_VALUE); }

    public Journal(int max, long maxBlocks) { this.max = max; this.maxBlocks = maxBlocks; }

    /** Open a transaction labelled by what produced it. */
    public synchronized Transaction<S> begin(String label) {
        // seq is only read and written under the lock, so ids are unique per journal: tx1, tx2,
        // and so on.
        return new Transaction<>("tx" + (++seq), label, System.currentTimeMillis());
    }

    /**
     * Record the state of {@code coord} before the first change of this
     * transaction. Subsequent calls for the same coordinate within {@code t}
     * are ignored, that is what keeps undo exact whatever the write order, and
     * why one transaction is one undo, however many times it touched a block.
     */
    public synchronized void record(Transaction<S> t, long coord, S previous) {
        // A null previous still counts as recorded, since containsKey looks at the key, not the
        // value.
        if (!t.before.containsKey(coord)) t.before.put(coord, previous); // first touch only
    }

    /** Commit an open transaction as one undoable unit, and clear the redo stack. */
    public synchronized void commit(Transaction<S> t) {
        // An empty transaction leaves the redo stack untouched, so a no-op build does not discard
        // redo.
        if (t.before.isEmpty()) return;          // nothing-changed build is not an undo step
        undo.addFirst(t);
        // stored counts blocks across both stacks, which is why dropped redo entries are
        // subtracted next.
        stored += t.size();
        // A new action invalidates the redo branch. Its blocks leave the ledger with it.
        for (Transaction<S> dropped : redo) stored -= dropped.size();
        redo.clear();
        // Bound what is remembered: the ring depth, and the memory the blocks take.
        while (undo.size() > max || (stored > maxBlocks && undo.size() > 1)) {
            // The oldest entries go first; removeLast is the far end because new ones are added
            // first.
            stored -= undo.removeLast().size();
        }
    }

    /** Undo up to {@code n} transactions, newest first. Returns the counts undone. */
    public synchronized Outcome undo(int n, Applier<S> applier) {
        return move(n, applier, undo, redo);
    }

    /** Redo up to {@code n} transactions, the mirror of {@link #undo}. */
    public synchronized Outcome redo(int n, Applier<S> applier) {
        return move(n, applier, redo, undo);
    }

    private Outcome move(int n, Applier<S> applier, Deque<Transaction<S>> from, Deque<Transaction<S>> to) {
        int txs = 0, blocks = 0;
        // Stops early when the source stack runs out, so n larger than the depth is fine and the
        // outcome reports what really moved.
        for (int i = 0; i < n && !from.isEmpty(); i++) {
            Transaction<S> t = from.removeFirst();
            // Build the inverse first (its before-state is the state just before we restore).
            Transaction<S> inverse = new Transaction<>(t.id, t.label, t.at);
            for (var e : t.before.entrySet()) {
                // Entries replay in first-touch order; each coordinate appears once, so order
                // between them does not change the result.
                S replaced = applier.apply(e.getKey(), e.getValue());
                inverse.before.put(e.getKey(), replaced);
            }
            to.addFirst(inverse);
            txs++;
            // stored is left unchanged because the inverse has exactly as many blocks as t.
            blocks += t.before.size();
        }
        return new Outcome(txs, blocks);
    }

    /** Recent history, undo entries (newest first) then redo entries, for display. */
    public synchronized java.util.List<Entry> history() {
        java.util.List<Entry> out = new java.util.ArrayList<>();
        for (Transaction<S> t : undo) out.add(new Entry(t.id, t.label, t.size(), t.at, false));
        for (Transaction<S> t : redo) out.add(new Entry(t.id, t.label, t.size(), t.at, true));
        return out;
    }

    public synchronized long storedBlocks() { return stored; }
    public synchronized int undoDepth() { return undo.size(); }
    public synchronized int redoDepth() { return redo.size(); }
}
