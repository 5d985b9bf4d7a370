/*
 * A batch request named limitReached whose value is the pending-event count passed to
 * setPendingCount.
 */
package com.apptimize;

/**
 * Records that the pending-event limit was reached: later events are dropped until an upload frees room.
 */
public class LimitReachedEvent extends ServerRequest<Void, Integer> {
    LimitReachedEvent() {
        super("limitReached", RequestType.BATCH);
    }

    public void setPendingCount(int pendingCount) {
        this.value = pendingCount;
    }
}
