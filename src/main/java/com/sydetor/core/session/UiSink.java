package com.sydetor.core.session;

/** What the controller may say to the player. */
public interface UiSink {

  void system(String text);

  void user(String prompt);

  void assistantDelta(String text);

  void assistantDone(String text);

  /**
   * A tool call starting.
   *
   * @param id    the call's id, to match {@link #toolFinished} back to its start
   * @param label the tool's display label — see {@link Messages#toolLabel}
   */
  void toolStarted(String id, String label);

  /** A tool call settling, with whether it succeeded and a shortened result text. */
  void toolFinished(String id, boolean ok, String text);

  /**
   * Called with true after the run passes every gate and with false at the end of finishRun.
   */
  void busy(boolean busy);

  /**
   * A run has passed every gate and is about to be sent. {@code estimate} is the already rendered
   * duration range, to be displayed as is.
   *
   * <p>Defaults to doing nothing.
   */
  default void runStarted(long startMillis, String estimate) {
  }

  /**
   * How a run ended. {@code blocks} is the number of blocks the run wrote, as reported by the world.
   */
  void runFinished(RunEnd end, String text, int blocks);

  /** An ending with no block count; reports zero blocks. */
  default void runFinished(RunEnd end, String text) {
    // Used for cancelled and failed runs, whose block counts are not reported.
    runFinished(end, text, 0);
  }

  /** The display was reset to a fresh session. */
  void cleared();
}
