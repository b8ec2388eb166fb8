package com.sydetor.core;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import java.util.Optional;
import java.util.function.IntConsumer;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The installation path: download into the work directory, check the downloaded jar, and only
 * then place it — next to the old jar, or through a swap once the game has closed.
 */
public final class UpdateInstaller implements UpdateService.Installer {

    private final Path jar;
    private final Path workDir;
    private final boolean swapOnExit;
    private final FileSwapper swapper;

    public UpdateInstaller(Path jar, Path workDir, boolean swapOnExit, FileSwapper swapper) {
        this.jar = jar;
        this.workDir = workDir;
        this.swapOnExit = swapOnExit;
        this.swapper = swapper;
    }

    /**
     * True when the path is an existing regular file whose name ends in {@code .jar}.
     */
    public static boolean isJar(Path candidate) {
        return candidate != null
                && Files.isRegularFile(candidate)
                && candidate.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".jar");
    }

    @Override
    public Path install(Release release, IntConsumer onProgress) throws InstallException {
        // A classes folder or a missing path cannot be swapped, so the check runs before any
        // download.
        if (!isJar(jar)) {
            throw new InstallException("the mod is not running from a jar that can be replaced");
        }
        Path modsDir = jar.toAbsolutePath().getParent();
        String targetName = "sydetor-" + release.version() + ".jar";
        Path downloaded = workDir.resolve(targetName);
        try {
            Files.createDirectories(workDir);
            new JarDownload(workDir, targetName, release.artifact().url(), release.artifact().sha256(), release.artifact().size())
                    .run(onProgress);
            // The version check comes after the download, so a jar with the right hash but the
            // wrong contents is still rejected.
            checkJar(downloaded, release.version());
            Path keep = workDir.resolve("previous");
            Path destination = modsDir.resolve(targetName);
            if (swapOnExit) {
                // The .update suffix keeps the loader from seeing the staged jar as a second mod
                // before the swap.
                Path staged = modsDir.resolve(targetName + ".update");
                if (swapper == null) {
                    throw new InstallException("this system needs the swap to wait for the game to exit");
                }
                // Earlier staged updates are dropped first.
                removeStaleDownloads(modsDir);
                Files.copy(downloaded, staged, StandardCopyOption.REPLACE_EXISTING);
                try {
                    swapper.swap(jar, staged, destination, keep);
                } catch (IOException | RuntimeException failed) {
                    // A staged file no swap will pick up must not stay in the mods folder.
                    Files.deleteIfExists(staged);
                    throw failed;
                }
                // This returns the staged path, not the destination; the jar only moves into place
                // after the game exits.
                return staged;
            }
            Path staged = modsDir.resolve(targetName + ".new");
            Files.copy(downloaded, staged, StandardCopyOption.REPLACE_EXISTING);
            // If the destination has the running jar's name, the replace overwrites it and the
            // move below is skipped, as there is nothing to set aside.
            AtomicFiles.replace(staged, destination);
            // The old jar is only set aside once the new one is actually in place.
            try {
                if (!jar.toAbsolutePath().equals(destination)) {
                    Files.createDirectories(keep);
                    moveReplace(jar, keep.resolve(jar.getFileName().toString()));
                }
            } catch (IOException stillNeeded) {
                // The old jar stays; the new one goes, so there are never two installed.
                Files.deleteIfExists(destination);
                throw stillNeeded;
            }
            return destination;
        } catch (DownloadException e) {
            throw new InstallException("the update could not be downloaded: " + e.getMessage(), e);
        } catch (IOException e) {
            throw new InstallException("the update could not be installed: " + e.getMessage(), e);
        } finally {
            try {
                // The work copy always goes, whether installation succeeded or failed.
                Files.deleteIfExists(downloaded);
            } catch (IOException ignored) {
                // A leftover download in the work directory costs nothing.
            }
        }
    }

    /**
     * Picks up an update staged by an earlier session: the newest valid
     * sydetor-&lt;version&gt;.jar.update that is newer than {@code announced} is handed to the
     * swapper again, and every other staged file is deleted.
     */
    public Optional<Version> recoverPending(Version announced) {
        // Recovery only applies where updates wait for exit, and only when running from a real
        // jar.
        if (!swapOnExit || swapper == null || !isJar(jar)) {
            return Optional.empty();
        }
        Path modsDir = jar.toAbsolutePath().getParent();
        Version winner = null;
        Path winnerFile = null;
        try (Stream<Path> listing = Files.list(modsDir)) {
            for (Path candidate : listing.toList()) {
                String name = candidate.getFileName().toString();
                if (!name.startsWith("sydetor-") || !name.endsWith(".jar.update")) {
                    continue;
                }
                Optional<Version> version = Version.parse(
                        name.substring("sydetor-".length(), name.length() - ".jar.update".length()));
                // The staged file must be strictly newer than the announced version and pass the
                // jar check; ties keep the file seen first.
                if (version.isPresent()
                        && version.get().isNewerThan(announced)
                        && isValidFor(candidate, version.get())
                        && (winner == null || version.get().isNewerThan(winner))) {
                    // When a newer candidate wins, the previous winner is deleted, so at most one
                    // staged file survives.
                    if (winnerFile != null) {
                        Files.deleteIfExists(winnerFile);
                    }
                    winner = version.get();
                    winnerFile = candidate;
                } else {
                    Files.deleteIfExists(candidate);
                }
            }
            if (winner == null) {
                return Optional.empty();
            }
            swapper.swap(jar, winnerFile, modsDir.resolve("sydetor-" + winner + ".jar"), workDir.resolve("previous"));
            return Optional.of(winner);
        } catch (IOException | RuntimeException broken) {
            return Optional.empty();
        }
    }

    private static boolean isValidFor(Path candidate, Version version) {
        try {
            checkJar(candidate, version);
            return true;
        } catch (InstallException invalid) {
            return false;
        }
    }

    /**
     * Deletes every staged sydetor-*.jar.update in the mods folder; nothing else there is touched.
     */
    private static void removeStaleDownloads(Path modsDir) throws IOException {
        try (Stream<Path> listing = Files.list(modsDir)) {
            for (Path candidate : listing.toList()) {
                String name = candidate.getFileName().toString();
                if (name.startsWith("sydetor-") && name.endsWith(".jar.update")) {
                    Files.deleteIfExists(candidate);
                }
            }
        }
    }

    private static void moveReplace(Path source, Path target) throws IOException {
        try {
            // ATOMIC_MOVE fails across filesystems, so the fallback copies and then deletes the
            // source.
            Files.move(source, target, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException atomicUnavailable) {
            Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
            Files.delete(source);
        }
    }

    /**
     * Checks that the file is a CRAFT AI mod jar of exactly the given version.
     */
    private static void checkJar(Path file, Version version) throws InstallException {
        try (ZipFile zip = new ZipFile(file.toFile())) {
            ZipEntry manifest = zip.getEntry("fabric.mod.json");
            if (manifest == null) {
                throw new InstallException("the downloaded file is not a mod");
            }
            try (InputStream stream = zip.getInputStream(manifest)) {
                JsonObject info = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8))
                        .getAsJsonObject();
                // A missing id or version field throws at runtime and is reported as an unreadable
                // mod.
                if (!"sydetor".equals(info.get("id").getAsString())) {
                    throw new InstallException("the downloaded file is not CRAFT AI");
                }
                // Without this guard the installed jar could be a different version than announced.
                String inside = Version.parse(info.get("version").getAsString()).map(Version::toString).orElse("");
                if (!version.toString().equals(inside)) {
                    throw new InstallException("the downloaded file is not the announced version");
                }
            }
        } catch (IOException | RuntimeException exception) {
            // InstallException has to be unwrapped here because the broad catch would otherwise
            // rewrap it.
            if (exception instanceof InstallException modError) {
                throw modError;
            }
            throw new InstallException("the downloaded file is not a readable mod", exception);
        }
    }
}
