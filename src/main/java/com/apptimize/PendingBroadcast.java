/*
 * Defers an invalidation to run later; when it runs, it tells every process that the main
 * process's state of eventType is the one to keep.
 */
package com.apptimize;

/** Deferred after a process reported a state that differs from the main process's: invalidates that state everywhere. */
class PendingBroadcast extends BaseTask {
    final ProcessSyncManager owner;
    final String eventType;
    final long localChangeHash;

    PendingBroadcast(ProcessSyncManager owner, String eventType, String eventName, Object[] params, long changeHash,
            long localChangeHash) {
        this.owner = owner;
        this.eventType = eventType;
        this.localChangeHash = localChangeHash;
    }

    @Override
    public void run() {
        // The local hash is passed on as the state every process should hold.
        owner.invalidate(eventType, localChangeHash);
    }
}
