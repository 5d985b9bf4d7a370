/*
 * When run, resets the holder's pending reference to null, dropping whatever it held.
 */
package com.apptimize;

class ClearReferenceTask extends BaseTask {

    final PendingStateHolder holder;

    ClearReferenceTask(PendingStateHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.pending.set(null);
    }
}
