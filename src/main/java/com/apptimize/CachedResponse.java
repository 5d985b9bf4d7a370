/*
 * Immutable result of reading a marker file: its content, its last-write time and an ETag.
 */
package com.apptimize;

import java.util.Date;

/** Content of a marker file and the time it was last written. */
class CachedResponse {
    /**
     * The Date is handed out as stored, not copied.
     */
    private final Date timestamp;
    private final String content;
    private final String etag;

    CachedResponse(Date timestamp, String content, String etag) {
        this.timestamp = timestamp;
        this.content = content;
        this.etag = etag;
    }

    Date getTimestamp() {
        return this.timestamp;
    }

    String getContent() {
        return this.content;
    }
}
