package com.sydetor.core.session;

import com.sydetor.core.bridge.ClaudeEvent;
import com.sydetor.core.bridge.LlmProvider;
import com.sydetor.core.bridge.Models;
import com.sydetor.core.bridge.RunHandle;
import com.sydetor.core.bridge.RunOutcome;
import com.sydetor.core.bridge.RunRequest;
import com.sydetor.core.commands.CommandRegistry;
import com.sydetor.core.estimate.DurationEstimator;
import com.sydetor.core.estimate.Durations;
import com.sydetor.core.geometry.Vec3i;
import com.sydetor.core.i18n.I18n;
import com.sydetor.core.i18n.LanguageChoice;
import com.sydetor.core.journal.Journal;
import com.sydetor.core.license.LicenseGate;
import com.sydetor.core.license.LicenseKey;
import com.sydetor.core.license.LicenseResult;
import com.sydetor.core.license.LicenseState;
import com.sydetor.core.license.LicenseTexts;
import com.sydetor.core.settings.Detail;
import com.sydetor.core.settings.RunStats;
import com.sydetor.core.settings.SessionSettings;
import com.sydetor.core.zone.Zone;

import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.LongSupplier;
import java.util.function.Supplier;

/**
 * Routes player input either to a chat command or to a model run, and reports every outcome through
 * {@link UiSink}.
 *
 * <p>One instance per plugin, driven from that plugin.
 */
public final class SessionController {

  /**
   * Upper bound for the count accepted by undo and redo; anything above it is refused with the
   * usage text.
   */
  private static final int MAX_UNDO = 50;
  // Upper bound for the block limit; SystemPrompt clamps to the same value.
  private static final int MAX_LIMIT = 100_000;

  private final CommandRegistry registry;
  private final LlmProvider provider;
  private final WorldPort world;
  private final UiSink ui;
  private final Supplier<McpEndpoint> mcp;
  private final SessionSettings settings;
  private final Path workDir;
  private final Executor worker;
  /**
   * Supplies the seed handed to SystemPrompt.compose on every run, so each run may draw a
   * different creative direction.
   */
  private final LongSupplier seeds;
  // Durations of past runs, used to estimate the next one.
  private final RunStats stats;
  private final LongSupplier clock;
  // Gates the build prompts in runPrompt alone; the other commands always answer.
  private final LicenseGate license;

  // When the current run started, and the settings it was started with. Snapshotting them means the
  // recorded duration describes the run that was started even if the user has since moved a setting.
  private volatile long runStart;
  private volatile Detail runDetail = Detail.DEFAULT;
  private volatile String runModel = Models.DEFAULT;

  private final AtomicBoolean busy = new AtomicBoolean();
  /**
   * Identifies the model session that runs resume; replaced by reset and clear so the next run
   * starts without earlier context.
   */
  private volatile String sessionId = UUID.randomUUID().toString();
  // Whether the next run resumes the current session; set once the provider reports a session.
  private volatile boolean resumeNext;
  /**
   * Non-null only between a successful provider.start and finishRun; stop and reset read it once
   * into a local, because finishRun may clear it at any moment.
   */
  private volatile RunHandle handle;
  // Each fetchHistory replaces this with a fresh, immutable list — never mutates it — so the readers
  // need no lock and never see a listing half written.
  private volatile List<Journal.Entry> history = List.of();

  public SessionController(
      CommandRegistry registry,
      LlmProvider provider,
      WorldPort world,
      UiSink ui,
      Supplier<McpEndpoint> mcp,
      SessionSettings settings,
      Path workDir,
      Executor worker) {
    // By default seeds come from ThreadLocalRandom, so no two runs are expected to share a
    // creative direction.
    this(registry, provider, world, ui, mcp, settings, workDir, worker,
        () -> ThreadLocalRandom.current().nextLong());
  }

  public SessionController(
      CommandRegistry registry,
      LlmProvider provider,
      WorldPort world,
      UiSink ui,
      Supplier<McpEndpoint> mcp,
      SessionSettings settings,
      Path workDir,
      Executor worker,
      LongSupplier seeds) {
    // Without a supplied store, run durations live only in memory and are lost with this instance.
    this(registry, provider, world, ui, mcp, settings, workDir, worker, seeds,
        RunStats.inMemory(), System::currentTimeMillis);
  }

  public SessionController(
      CommandRegistry registry,
      LlmProvider provider,
      WorldPort world,
      UiSink ui,
      Supplier<McpEndpoint> mcp,
      SessionSettings settings,
      Path workDir,
      Executor worker,
      LongSupplier seeds,
      RunStats stats,
      LongSupplier clock) {
    // With no gate given, building is never refused by licence state.
    this(registry, provider, world, ui, mcp, settings, workDir, worker, seeds, stats, clock,
        LicenseGate.unrestricted());
  }

  public SessionController(
      CommandRegistry registry,
      LlmProvider provider,
      WorldPort world,
      UiSink ui,
      Supplier<McpEndpoint> mcp,
      SessionSettings settings,
      Path workDir,
      Executor worker,
      LongSupplier seeds,
      RunStats stats,
      LongSupplier clock,
      LicenseGate license) {
    this.license = license;
    this.stats = stats;
    this.clock = clock;
    this.seeds = seeds;
    this.registry = registry;
    this.provider = provider;
    this.world = world;
    this.ui = ui;
    this.mcp = mcp;
    this.settings = settings;
    this.workDir = workDir;
    this.worker = worker;
  }

  public boolean isBusy() {
    return busy.get();
  }

  public String model() {
    return settings.model();
  }

  /** The last fetched journal listing. Empty until one has been fetched. */
  public List<Journal.Entry> history() {
    return history;
  }

  /**
   * Ask for a fresh listing, off the calling thread. The result lands in {@link #history()} whenever
   * it returns.
   */
  public void refreshHistory() {
    worker.execute(this::fetchHistory);
  }

  private void fetchHistory() {
    try {
      // Copied so that a later change to the list the world returned cannot alter the cached
      // listing.
      history = List.copyOf(world.history());
    } catch (RuntimeException ignored) {
      // A scan that fails does not take the cached listing with it.
    }
  }

  // -- intake (any thread) ---------------------------------------------------------------------

  /** Stop what is running: ask the world to hurry, then cancel the run. */
  public void stop() {
    RunHandle h = handle;
    if (h == null) {
      ui.system(Messages.nothingRunning());
      return;
    }
    try {
      world.hurry();
    } catch (RuntimeException ignored) {
      // A failed hurry must not prevent the cancel.
    }
    // Cancelling only completes the run's outcome; finishRun, not stop, clears the handle and the
    // busy flag.
    h.cancel();
  }

  /** Cancel the run, if any, start a fresh session and empty the cached history. */
  public void reset() {
    RunHandle h = handle;
    // The cancelled run's finishRun still follows and refetches history, so the emptied cache may
    // be filled again shortly after.
    if (h != null) {
      h.cancel();
    }
    sessionId = UUID.randomUUID().toString();
    resumeNext = false;
    history = List.of();
  }

  /**
   * Queue raw text for handling on the worker. The outcome reaches the player through
   * {@link UiSink}.
   */
  public void submit(String raw) {
    worker.execute(() -> handle(raw));
  }

  // -- routing (worker thread) -----------------------------------------------------------------

  private void handle(String raw) {
    // Parsing runs on the worker, so every outcome, including a thrown exception, is reported from
    // there.
    CommandRegistry.Parsed p = registry.parse(raw);
    try {
      switch (p.kind()) {
        case PROMPT -> {
          // A typed licence key is activated instead of being sent to the model, and is never echoed.
          if (LicenseKey.isTyped(p.text())) {
            activate(p.text());
          } else {
            runPrompt(p.text());
          }
        }
        case UNKNOWN_COMMAND -> ui.system(Messages.unknownCommand(p.text()));
        case BAD_USAGE -> ui.system(Messages.usage(p.spec().usage()));
        case COMMAND -> runCommand(p);
        default -> {}
      }
    } catch (RuntimeException e) {
      // Any runtime failure in a command is shown to the player rather than lost on the worker
      // thread.
      ui.system(Messages.commandFailed(e.getMessage()));
    }
  }

  private void runPrompt(String text) {
    // Checked before the world and the busy flag so a refused licence never touches either.
    LicenseState licence = license.ready();
    if (!licence.allowsBuilding()) {
      ui.system(LicenseTexts.refusal(licence));
      return;
    }
    McpEndpoint ep = mcp.get();
    if (ep == null) {
      ui.system(Messages.noWorld());
      return;
    }
    // Claims the single run slot atomically; every exit after this point must release it, either
    // directly or through finishRun.
    if (!busy.compareAndSet(false, true)) {
      ui.system(Messages.busy());
      return;
    }

    // Settings are read once, as the run actually starts.
    String model = settings.model();
    Detail detail = settings.detail();
    int limit = settings.limit();

    // The journal entry is titled with the prompt's opening. If it cannot be opened, the run is not
    // started and the busy flag is released.
    try {
      // Opened before the user echo and the estimate, so a failure here leaves nothing shown as
      // started.
      world.beginRun(Messages.shorten(text, 60), limit);
    } catch (RuntimeException e) {
      busy.set(false);
      ui.system(Messages.commandFailed(e.getMessage()));
      return;
    }

    ui.user(text);
    ui.busy(true);

    final RunHandle h;
    try {
      // Snapshotted alongside the settings so finishRun records the duration against what actually
      // ran, even if settings change meanwhile.
      runStart = clock.getAsLong();
      runDetail = detail;
      runModel = model;
      // The duration estimate, from what previous runs took, is shown before the run is sent.
      ui.runStarted(runStart,
          Durations.range(DurationEstimator.estimate(detail, model, stats.recent(detail, model), zoneVolume())));

      RunRequest req = new RunRequest(
          text,
          model,
          sessionId,
          resumeNext,
          ep.uri(),
          ep.token(),
          SystemPrompt.compose(detail, limit, seeds.getAsLong(), world.zone().orElse(null)),
          workDir,
          detail.effort());

      h = provider.start(req, this::onEvent);
    } catch (RuntimeException e) {
      // A synchronous failure, in the estimate, the prompt or the start, takes the same exit as the
      // outcome, so the busy flag is always cleared and the run closed.
      finishRun(new RunOutcome(false, e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage(), sessionId));
      return;
    }
    handle = h;
    // Also fires when the outcome is cancelled or fails; a null outcome is turned into a failure
    // so finishRun always runs exactly once per started run.
    h.outcome().whenComplete((out, ex) -> finishRun(out != null
        ? out
        : new RunOutcome(false, ex == null ? "unknown" : String.valueOf(ex.getMessage()), sessionId)));
  }

  private long zoneVolume() {
    // No zone counts as zero volume for the estimate.
    return world.zone().map(Zone::volume).orElse(0L);
  }

  private void onEvent(ClaudeEvent e) {
    switch (e) {
      // Once the provider reports a session, later runs resume it until reset or clear discards
      // it.
      case ClaudeEvent.SessionInit ignored -> resumeNext = true;
      case ClaudeEvent.TextDelta d -> ui.assistantDelta(d.text());
      case ClaudeEvent.AssistantText a -> ui.assistantDone(a.text());
      case ClaudeEvent.ToolUse u -> ui.toolStarted(u.id(), Messages.toolLabel(u.name()));
      case ClaudeEvent.ToolResult r ->
          ui.toolFinished(r.toolUseId(), !r.isError(), Messages.shorten(r.text(), 160));
      default -> {}
    }
  }

  private void finishRun(RunOutcome out) {
    int blocks = 0;
    try {
      // If endRun throws, the run is reported with zero blocks.
      blocks = world.endRun();
    } catch (RuntimeException ignored) {
      // Closing the bracket must not stop the run from being reported.
    }
    handle = null;
    busy.set(false);
    if (out.ok()) {
      // Clamped to zero and Integer.MAX_VALUE so a clock that went back or a huge gap cannot wrap;
      // for example, 95,400 ms gives 95 seconds.
      int seconds = (int) Math.max(0, Math.min(Integer.MAX_VALUE, (clock.getAsLong() - runStart) / 1000));
      // Very short runs are not recorded as samples for later estimates.
      if (seconds >= RunStats.MIN_SECONDS) {
        stats.record(runDetail, runModel, seconds);
      }
      ui.runFinished(RunEnd.DONE, Messages.done(blocks, seconds), blocks);
    } else if ("Cancelled".equals(out.error())) {
      ui.runFinished(RunEnd.CANCELLED, Messages.interrupted());
    } else {
      ui.runFinished(RunEnd.FAILED, Messages.failure(out.error()));
    }
    ui.busy(false);
    // The run has likely changed the journal.
    fetchHistory();
  }

  private void runCommand(CommandRegistry.Parsed p) {
    switch (p.command()) {
      case "help" -> ui.system(Messages.help(registry.all()));
      case "stop" -> stop();
      case "undo" -> undoRedo(p, true);
      case "redo" -> undoRedo(p, false);
      case "clear" -> clear();
      // The registry is relied on to have checked arity; an empty argument list would throw here
      // and be reported by handle.
      case "model" -> setModel(p.args().get(0));
      case "limit" -> setLimit(p);
      case "detail" -> setDetail(p);
      case "lang" -> setLanguage(p);
      case "history" -> showHistory();
      case "run" -> runMinecraftCommand(p.args().get(0));
      case "zone" -> zoneCommand(p);
      case "license" -> licenseCommand(p);
      default -> ui.system(Messages.unknownCommand(p.text()));
    }
  }

  private void licenseCommand(CommandRegistry.Parsed p) {
    // With no argument, the status is shown; release is refused during a run so a licence cannot
    // vanish mid-build.
    String arg = p.args().isEmpty() ? "" : p.args().get(0).strip();
    if (arg.isEmpty()) {
      ui.system(LicenseTexts.status(license.state()));
    } else if (arg.equalsIgnoreCase("release")) {
      if (busy.get()) {
        ui.system(Messages.busy());
        return;
      }
      license.release();
      ui.system(LicenseTexts.released());
    } else {
      activate(arg);
    }
  }

  private void activate(String raw) {
    LicenseResult r = license.activate(raw);
    ui.system(r.kind() == LicenseResult.Kind.OK
        ? LicenseTexts.activated(license.state())
        : LicenseTexts.refused(r));
  }

  private void zoneCommand(CommandRegistry.Parsed p) {
    // A missing subcommand means info; the match ignores case.
    String arg = p.args().isEmpty() ? "info" : p.args().get(0).toLowerCase(Locale.ROOT);
    switch (arg) {
      case "wand" -> ui.system(world.giveWand());
      case "clear" -> {
        world.clearZone();
        ui.system(I18n.t("zone.cleared"));
      }
      case "info" -> world.zone().ifPresentOrElse(
          z -> ui.system(I18n.t("zone.info", z.dimensions(), corner(z.min()), corner(z.max()))),
          () -> ui.system(I18n.t("zone.none")));
      default -> ui.system(Messages.usage(p.spec().usage()));
    }
  }

  private static String corner(Vec3i v) {
    return v.x() + " " + v.y() + " " + v.z();
  }

  private void undoRedo(CommandRegistry.Parsed p, boolean undo) {
    // Undo and redo are refused during a run because the run's bracket is still open in the
    // journal.
    if (busy.get()) {
      ui.system(Messages.busy());
      return;
    }
    int n = 1;
    if (!p.args().isEmpty()) {
      Integer parsed = parseInt(p.args().get(0), 1, MAX_UNDO);
      if (parsed == null) {
        ui.system(Messages.usage(p.spec().usage()));
        return;
      }
      n = parsed;
    }
    Journal.Outcome out = undo ? world.undo(n) : world.redo(n);
    // Zero transactions means the journal had nothing in that direction, so the player is told
    // rather than shown an empty result.
    if (out.transactions() == 0) {
      ui.system(undo ? Messages.nothingToUndo() : Messages.nothingToRedo());
    } else {
      ui.system(undo ? Messages.undone(out) : Messages.redone(out));
    }
    // The journal no longer holds what it held a moment ago.
    fetchHistory();
  }

  private void clear() {
    if (busy.get()) {
      ui.system(Messages.busy());
      return;
    }
    // Drops the model's session continuity and the chat display; the blocks and the journal are
    // left untouched.
    sessionId = UUID.randomUUID().toString();
    resumeNext = false;
    ui.cleared();
    ui.system(Messages.cleared());
  }

  private void setModel(String alias) {
    Optional<String> resolved = Models.resolve(alias);
    if (resolved.isEmpty()) {
      ui.system(Messages.unknownModel());
      return;
    }
    settings.setModel(resolved.get());
    ui.system(Messages.modelSet(resolved.get()));
  }

  private void setLimit(CommandRegistry.Parsed p) {
    // Accepts grouped forms such as "10 000" or "10.000"; values outside 1 to 100,000 are refused.
    Integer n = parseCount(p.args().get(0), 1, MAX_LIMIT);
    if (n == null) {
      ui.system(Messages.usage(p.spec().usage()) + " " + Messages.limitRange(MAX_LIMIT));
      return;
    }
    settings.setLimit(n);
    ui.system(Messages.limitSet(n));
  }

  private void setDetail(CommandRegistry.Parsed p) {
    if (p.args().isEmpty()) {
      ui.system(Messages.detailCurrent(settings.detail()));
      return;
    }
    Optional<Detail> d = Detail.parse(p.args().get(0));
    if (d.isEmpty()) {
      ui.system(Messages.unknownDetail());
      return;
    }
    settings.setDetail(d.get());
    ui.system(Messages.detailSet(d.get()));
  }

  private void setLanguage(CommandRegistry.Parsed p) {
    if (p.args().isEmpty()) {
      ui.system(Messages.langCurrent(settings.language()));
      return;
    }
    Optional<LanguageChoice> c = LanguageChoice.parse(p.args().get(0));
    if (c.isEmpty()) {
      ui.system(Messages.unknownLang());
      return;
    }
    settings.setLanguage(c.get());
    // Applied to I18n before the confirmation, so the confirmation is already in the chosen
    // language.
    I18n.apply(c.get());
    ui.system(Messages.langSet(c.get()));
  }

  private void showHistory() {
    // Read synchronously on the worker, unlike refreshHistory, so the listing shown is current.
    List<Journal.Entry> entries = world.history();
    // The cache is refreshed from the same listing that is shown.
    history = List.copyOf(entries);
    ui.system(entries.isEmpty() ? Messages.noHistory() : Messages.history(entries));
  }

  private void runMinecraftCommand(String command) {
    try {
      String out = world.runCommand(command);
      ui.system(out == null || out.isBlank() ? Messages.commandDone() : out);
    } catch (Exception e) {
      ui.system(Messages.commandFailed(e.getMessage()));
    }
  }

  /**
   * Parses a count written either as plain digits or as a leading group of one to three digits
   * followed by groups of exactly three, separated by a space, dot, comma, apostrophe, no-break space
   * or narrow no-break space. Returns {@code null} if it does not parse or is out of range.
   */
  private static Integer parseCount(String s, int min, int max) {
    String t = s == null ? "" : s.strip();
    // Either plain digits or a one-to-three-digit head followed by strict groups of three;
    // "1,2345" and "12,34" fail, "1,234,567" passes.
    if (!t.matches("\\d{1,3}([ .,'\\u00A0\\u202F]\\d{3})+|\\d+")) {
      return null;
    }
    // After the separators are stripped, values that overflow int fail in parseInt and become
    // null, the same as out of range.
    return parseInt(t.replaceAll("[ .,'\\u00A0\\u202F]", ""), min, max);
  }

  private static Integer parseInt(String s, int min, int max) {
    try {
      // A leading sign is accepted here; min still bounds the result.
      int v = Integer.parseInt(s);
      return v >= min && v <= max ? v : null;
    } catch (NumberFormatException e) {
      return null;
    }
  }
}
