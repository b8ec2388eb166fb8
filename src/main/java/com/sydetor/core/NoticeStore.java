package com.sydetor.core;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;

/**
 * Remembers on disk the latest published time of an update manifest and the notice that goes with
 * it. A file that cannot be read or written costs the memory and nothing else.
 */
public final class NoticeStore implements UpdateService.Ledger {

    private final Path file;
    private Instant published;
    private String notice;

    public NoticeStore(Path file) {
        this.file = file;
        try {
            if (Files.isRegularFile(file)) {
                // A file that is not a JSON object, or has a malformed instant, is caught below
                // and leaves both values null.
                JsonObject object = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
                this.published = object.has("published") ? Instant.parse(object.get("published").getAsString()) : null;
                this.notice = object.has("notice") ? object.get("notice").getAsString() : null;
            }
        } catch (IOException | RuntimeException ignored) {
            this.published = null;
            this.notice = null;
        }
    }

    @Override
    public synchronized Instant getPublished() {
        return published;
    }

    @Override
    public synchronized String getNotice() {
        return notice;
    }

    /**
     * Records the published time together with the notice. The published time never goes
     * backwards; the notice is always replaced. The file write is best effort.
     */
    @Override
    public synchronized void publish(Instant published, String notice) {
        // An older or equal time leaves the stored time unchanged.
        if (this.published == null || published.isAfter(this.published)) {
            this.published = published;
        }
        this.notice = notice;
        try {
            JsonObject object = new JsonObject();
            // If the first publish passes a null time, this throws and the write is skipped, while
            // memory keeps the new notice.
            object.addProperty("published", this.published.toString());
            if (notice != null) {
                object.addProperty("notice", notice);
            }
            Files.createDirectories(file.toAbsolutePath().getParent());
            // The temp file goes in the same folder as the target, so the replace stays on one
            // filesystem.
            Path temp = Files.createTempFile(file.toAbsolutePath().getParent(), "sydetor-update", ".tmp");
            Files.writeString(temp, object.toString(), StandardCharsets.UTF_8);
            AtomicFiles.replace(temp, file);
        } catch (IOException | RuntimeException ignored) {
            // Memory already holds the values for this session.
        }
    }
}
