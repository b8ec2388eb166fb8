package com.sydetor.core.bridge;

import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/**
 * Drives the user's locally-installed {@code claude} CLI as a subprocess. One
 * spawn per turn —
 * {@code claude -p --model M --output-format stream-json --verbose
 *   --include-partial-messages --mcp-config <file> --strict-mcp-config
 *   --tools "" --allowedTools mcp__sydetor --setting-sources ""
 *   --disable-slash-commands --system-prompt <..> [--effort E]
 *   (--resume | --session-id) <id>} — with the prompt piped on stdin and
 *  claude's {@code sydetor} MCP connector pointed at the in-game server.
 *  Stdout streams line by line through {@link StreamJsonParser} to the sink on
 *  a daemon thread, so a slow turn never blocks the caller; cancel destroys the
 *  whole subprocess tree. The per-run MCP config is a 0600 temp file deleted
 *  when the run finishes. {@code effort} is omitted when null or blank.
 */
public final class ClaudeCliProvider implements LlmProvider {

    private final Path exe;

    public ClaudeCliProvider(Path exe) {
        this.exe = exe;
    }

    /** Plausible install locations, in priority order. */
    public static List<Path> defaultCandidates() {
        String home = System.getProperty("user.home");
        List<Path> out = new ArrayList<>();
        // The home install is tried first, so it wins over Homebrew, /usr/local and every PATH
        // entry.
        out.add(Path.of(home, ".local", "bin", "claude"));      // standard claude CLI install
        out.add(Path.of("/opt/homebrew/bin/claude"));
        out.add(Path.of("/usr/local/bin/claude"));
        String path = System.getenv("PATH");
        if (path != null) {
            for (String dir : path.split(File.pathSeparator)) {
                // Empty PATH segments such as "a::b" are skipped so they never resolve against the
                // working directory.
                if (!dir.isEmpty()) out.add(Path.of(dir, "claude"));
            }
        }
        return out;
    }

    /** First existing, executable candidate, if any. */
    public static Optional<Path> locate(List<Path> candidates) {
        for (Path p : candidates) {
            // A directory named claude is rejected by the regular-file test even if it is
            // executable.
            if (Files.isRegularFile(p) && Files.isExecutable(p)) return Optional.of(p);
        }
        return Optional.empty();
    }

    /**
     * The confinement flags (exposed alone so they are asserted exactly):
     * built-ins off ({@code --tools ""}), only the sydetor connector allowed,
     * no ambient settings, no slash commands. {@code --effort} is appended only
     * when set.
     */
    public static List<String> command(Path exe, RunRequest r, Path mcpConfig) {
        List<String> c = new ArrayList<>();
        c.add(exe.toString());
        c.add("-p");
        c.add("--model"); c.add(r.model());
        c.add("--output-format"); c.add("stream-json");
        c.add("--verbose");
        c.add("--include-partial-messages");
        c.add("--mcp-config"); c.add(mcpConfig.toString());
        c.add("--strict-mcp-config");
        // The empty string is a real argument, and it turns built-in tools off; dropping it would
        // make the next flag its value.
        c.add("--tools"); c.add("");
        c.add("--allowedTools"); c.add("mcp__sydetor");
        // As with --tools, the empty value must stay a separate argument.
        c.add("--setting-sources"); c.add("");
        c.add("--disable-slash-commands");
        c.add("--system-prompt"); c.add(r.systemPrompt());
        if (r.effort() != null && !r.effort().isBlank()) {
            // Effort is stripped, so " high " is passed as "high".
            c.add("--effort"); c.add(r.effort().strip());
        }
        // This flag pair must come last; resume picks an existing conversation, otherwise the id
        // starts a new one.
        c.add(r.resume() ? "--resume" : "--session-id"); c.add(r.sessionId());
        return c;
    }

    @Override
    public RunHandle start(RunRequest r, Consumer<ClaudeEvent> sink) {
        CompletableFuture<RunOutcome> outcome = new CompletableFuture<>();
        AtomicReference<Process> proc = new AtomicReference<>();
        AtomicBoolean cancelled = new AtomicBoolean();

        Thread t = new Thread(() -> {
            Path cfg = null;
            try {
                if (!Files.isExecutable(exe)) {
                    // The executable is rechecked on the worker thread because it may vanish
                    // between locating it and running it.
                    outcome.complete(new RunOutcome(false, "claude CLI not found at " + exe, r.sessionId()));
                    return;
                }
                cfg = writeMcpConfig(r);
                ProcessBuilder pb = new ProcessBuilder(command(exe, r, cfg));
                ClaudeEnv.sanitize(pb.environment());
                pb.directory(r.workDir().toFile());
                Process p = pb.start();
                proc.set(p);
                // This closes the race where cancel ran before proc was set and so found nothing
                // to destroy.
                if (cancelled.get()) p.destroyForcibly();

                StringBuilder stderr = new StringBuilder();
                // Stderr is drained on its own thread so a chatty CLI cannot fill the pipe and
                // block while stdout is still being read.
                Thread errT = new Thread(() -> drain(p, stderr), "sydetor-claude-stderr");
                errT.setDaemon(true);
                errT.start();
                try (OutputStream in = p.getOutputStream()) {
                    // The prompt is written once and the stream closed, which signals end of input
                    // for -p.
                    in.write(r.prompt().getBytes(StandardCharsets.UTF_8));
                } catch (IOException ignored) {
                    // broken pipe on early death — the exit code below reports it
                }

                ClaudeEvent.Result[] finalResult = new ClaudeEvent.Result[1];
                String[] session = { r.sessionId() };
                try (BufferedReader br = new BufferedReader(
                    new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = br.readLine()) != null) {
                        for (ClaudeEvent e : StreamJsonParser.parseLine(line)) {
                            // The latest init session id wins, so the outcome carries the id to
                            // resume even if the CLI replaced the requested one.
                            if (e instanceof ClaudeEvent.SessionInit si && si.sessionId() != null) {
                                session[0] = si.sessionId();
                            }
                            if (e instanceof ClaudeEvent.Result res) finalResult[0] = res;
                            sink.accept(e);
                        }
                    }
                }
                int code = p.waitFor();
                // Bounded join; a stuck drain must not hold up completion, and the tail may then
                // be partial.
                errT.join(500);

                // Precedence: cancellation first, then an error result, then a non-zero exit code,
                // and success only when none of these apply.
                if (cancelled.get()) {
                    outcome.complete(new RunOutcome(false, "Cancelled", session[0]));
                } else if (finalResult[0] != null && finalResult[0].isError()) {
                    outcome.complete(new RunOutcome(false, finalResult[0].text(), session[0]));
                } else if (code != 0) {
                    outcome.complete(new RunOutcome(false, "claude exited with code " + code + ": " + tail(stderr), session[0]));
                } else {
                    outcome.complete(new RunOutcome(true, null, session[0]));
                }
            } catch (Exception e) {
                // Any failure, including a missing work dir or sink exceptions, still completes
                // the future, so callers never hang.
                outcome.complete(new RunOutcome(false,
                    cancelled.get() ? "Cancelled" : "claude failed: " + e.getMessage(), r.sessionId()));
            } finally {
                if (cfg != null) {
                    // The config holds the bearer token, so it is deleted on every path once the
                    // run ends.
                    try { Files.deleteIfExists(cfg); } catch (IOException ignored) { }
                }
            }
        }, "sydetor-claude");
        t.setDaemon(true);
        t.start();

        return new RunHandle() {
            @Override
            public void cancel() {
                cancelled.set(true);
                Process p = proc.get();
                if (p != null) {
                    // descendants could otherwise keep acting via MCP
                    p.descendants().forEach(ProcessHandle::destroyForcibly);
                    p.destroyForcibly();
                }
            }

            @Override
            public CompletableFuture<RunOutcome> outcome() {
                return outcome;
            }
        };
    }

    /** The per-run MCP connector config (server name {@code sydetor}). */
    private static Path writeMcpConfig(RunRequest r) throws IOException {
        JsonObject server = new JsonObject();
        server.addProperty("type", "http");
        server.addProperty("url", r.mcpUri().toString());
        JsonObject headers = new JsonObject();
        headers.addProperty("Authorization", "Bearer " + r.mcpToken());
        server.add("headers", headers);
        JsonObject servers = new JsonObject();
        servers.add("sydetor", server);
        JsonObject root = new JsonObject();
        root.add("mcpServers", servers);
        Path p = Files.createTempFile("sydetor-mcp-", ".json");
        try {
            // Permissions are narrowed before the token is written, so the file is never readable
            // by others with secret content.
            Files.setPosixFilePermissions(p, PosixFilePermissions.fromString("rw-------"));
        } catch (UnsupportedOperationException ignored) {
            // non-POSIX filesystem: the file is unique and short-lived; accept the default perms
        }
        Files.writeString(p, root.toString());
        return p;
    }

    /** Keep the stderr tail (bounded) so a crash report stays small. */
    private static void drain(Process p, StringBuilder sink) {
        try (BufferedReader br = new BufferedReader(
            new InputStreamReader(p.getErrorStream(), StandardCharsets.UTF_8))) {
            String l;
            while ((l = br.readLine()) != null) {
                synchronized (sink) {
                    sink.append(l).append('\n');
                    // Past 8192 chars only the last 4096 are kept, so the buffer stays between
                    // roughly 4 and 8 KB.
                    if (sink.length() > 8192) sink.delete(0, sink.length() - 4096);
                }
            }
        } catch (IOException ignored) {
        }
    }

    private static String tail(StringBuilder sb) {
        synchronized (sb) {
            String s = sb.toString().strip();
            // Callers see at most the final 600 chars; for example a 1000-char tail yields chars
            // 400 to 999.
            return s.length() > 600 ? s.substring(s.length() - 600) : s;
        }
    }
}
