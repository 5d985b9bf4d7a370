package com.apptimize;

/**
 * Marks a snapshot of the current state.
 */
public class SnapshotRequest extends ServerRequest<Void, Void> {
    private SnapshotRequest() {
        super("snapshot", RequestType.BATCH);
    }

    public static SnapshotRequest create() {
        return new SnapshotRequest();
    }
}
