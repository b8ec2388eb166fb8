package com.sydetor.core.settings;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.FileAttribute;
import java.nio.file.attribute.PosixFilePermissions;

/** Writes a file whole or not at all, so a crash never leaves it half-written. */
public final class AtomicFile {

    private AtomicFile() {
    }

    /**
     * Write next to the target and ATOMIC_MOVE it into place. The temp file is owner-only where the
     * filesystem supports POSIX permissions, and uses default permissions otherwise.
     */
    public static void write(Path file, String content) throws IOException {
        // Uses the absolute path so a bare filename still has a parent directory.
        Path parent = file.toAbsolutePath().getParent();
        // Missing parent directories are created first, because createTempFile needs the directory
        // to exist.
        Files.createDirectories(parent);
        Path tmp;
        try {
            FileAttribute<?> ownerOnly = PosixFilePermissions.asFileAttribute(
                    PosixFilePermissions.fromString("rw-------"));
            // The temp file sits in the same directory, so the atomic move stays on one filesystem.
            tmp = Files.createTempFile(parent, "sydetor", ".tmp", ownerOnly);
        } catch (UnsupportedOperationException noPosixView) {
            // A filesystem without a POSIX view rejects the attribute, so the temp file gets
            // default permissions.
            tmp = Files.createTempFile(parent, "sydetor", ".tmp");
        }
        try {
            Files.writeString(tmp, content, StandardCharsets.UTF_8);
            // REPLACE_EXISTING lets the move overwrite an existing file. Where no atomic move is
            // possible, the move throws an IOException and the temp file is deleted.
            Files.move(tmp, file, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException | RuntimeException failed) {
            try {
                Files.deleteIfExists(tmp);
            } catch (IOException ignore) {
                // the original write failure is rethrown below
            }
            throw failed;
        }
    }
}
