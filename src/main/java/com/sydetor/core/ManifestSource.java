package com.sydetor.core;

import java.io.IOException;

/**
 * Where the update manifest and its signature come from — one fetched pair per call. The ETag
 * lets a source ask "only if changed" and get a 304 back without a download.
 */
public interface ManifestSource {

    /**
     * Fetches the manifest and its signature in one go.
     *
     * @param ifNoneMatch the remembered ETag; null or blank skips the condition
     */
    Manifest fetch(String ifNoneMatch) throws IOException;

    /**
     * One fetch result; the bytes are null when the manifest was not modified.
     */
    record Manifest(boolean notModified, byte[] body, byte[] signature, String etag) {

        /**
         * The source answered 304 — there is nothing new to verify.
         */
        public static Manifest notModifiedResult() {
            // A 304 result carries no ETag; the caller keeps the one it already has.
            return new Manifest(true, null, null, null);
        }
    }
}
