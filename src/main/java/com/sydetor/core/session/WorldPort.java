package com.sydetor.core.session;

import com.sydetor.core.journal.Journal;
import com.sydetor.core.zone.Zone;

import java.util.List;
import java.util.Optional;

/**
 * Everything the controller does to the host that has nothing to do with models.
 *
 * <p>The {@code beginRun}/{@code endRun} bracket is what gives "everything this one run did" a
 * definition in the journal.
 */
public interface WorldPort {

  /**
   * Undo up to n transactions; a zero transaction count in the outcome means nothing was undone.
   */
  Journal.Outcome undo(int n);

  Journal.Outcome redo(int n);

  /** The journal's entries. */
  List<Journal.Entry> history();

  /**
   * Returns the host's output text; null or blank means the controller reports a generic success.
   */
  String runCommand(String command) throws Exception;

  /**
   * Open the bracket this run's journal entry becomes.
   *
   * <p>{@code title} identifies the entry in the history; {@code maxBlocks} is the same block limit
   * the system prompt declares.
   */
  void beginRun(String title, int maxBlocks);

  /** Close the bracket. Returns the number of blocks this run wrote. */
  int endRun();

  /** The player's current selection, if any. Defaults to none. */
  default Optional<Zone> zone() {
    return Optional.empty();
  }

  /** Forget the selection. */
  default void clearZone() {
  }

  /** Give the player the selection tool. Returns the confirmation text to show. */
  default String giveWand() {
    return "";
  }

  /** Called before a run is cancelled. Default no-op. */
  default void hurry() {
  }
}
