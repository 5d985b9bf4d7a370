package com.apptimize;

/** Deferred after a process reported a state that differs from the main process's: invalidates that state everywhere. */
class PendingBroadcast extends BaseTask {
    final ProcessSyncManager owner;
    final String eventType;
    final String eventName;
    final Object[] params;
    final long changeHash;
    final long localChangeHash;

    PendingBroadcast(ProcessSyncManager owner, String eventType, String eventName, Object[] params, long changeHash,
            long localChangeHash) {
        this.owner = owner;
        this.eventType = eventType;
        this.eventName = eventName;
        this.params = params;
        this.changeHash = changeHash;
        this.localChangeHash = localChangeHash;
    }

    @Override
    public void run() {
        owner.invalidate(eventType, localChangeHash);
    }
}
