package com.sydetor.core.bridge;

import com.sydetor.core.i18n.I18n;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * A {@link LlmProvider} that resolves the {@code claude} CLI per turn, so
 * installing or signing in mid-session takes effect on the next message.
 * When no CLI is found the turn fails with a user-facing hint, returned
 * through the same handle contract as a real run.
 */
public final class LocatingProvider implements LlmProvider {

    private final Supplier<List<Path>> candidates;
    private final Function<Path, ClaudeAuth.Kind> auth;

    /** The message shown when no claude CLI exists in any candidate location. */
    static String notFound() {
        return I18n.t("msg.cliMissing");
    }

    public LocatingProvider(Supplier<List<Path>> candidates) {
        // With this default the auth probe never yields SIGNED_OUT, so no run is rejected up
        // front.
        this(candidates, exe -> ClaudeAuth.Kind.UNKNOWN);
    }

    public LocatingProvider(Supplier<List<Path>> candidates, Function<Path, ClaudeAuth.Kind> auth) {
        this.candidates = candidates;
        this.auth = auth;
    }

    /** Production wiring: real candidate locations plus the auth status check. */
    public static LocatingProvider standard() {
        return new LocatingProvider(ClaudeCliProvider::defaultCandidates, ClaudeAuth::check);
    }

    @Override
    public RunHandle start(RunRequest request, Consumer<ClaudeEvent> sink) {
        // Candidates are re-evaluated on every turn rather than cached, so a new install is seen
        // on the next message.
        Optional<Path> exe = ClaudeCliProvider.locate(candidates.get());
        if (exe.isPresent()) {
            // Only a signed-out CLI is rejected up front; every other status
            // is passed through to the run itself.
            if (auth.apply(exe.get()) == ClaudeAuth.Kind.SIGNED_OUT) {
                return failed(request, I18n.t("msg.signIn"));
            }
            return new ClaudeCliProvider(exe.get()).start(request, sink);
        }
        // No candidate was found; the hint is returned through a handle, so callers treat it like
        // any failed run.
        return failed(request, notFound());
    }

    /** A handle that completes immediately with the given failure message. */
    private static RunHandle failed(RunRequest request, String message) {
        CompletableFuture<RunOutcome> done = CompletableFuture.completedFuture(
            new RunOutcome(false, message, request.sessionId()));
        return new RunHandle() {
            @Override
            public void cancel() {
            }

            @Override
            public CompletableFuture<RunOutcome> outcome() {
                return done;
            }
        };
    }
}
