/*
 * Calls tracker.update(true) after each processed config, with the same argument every time.
 */
package com.apptimize;

/** Hands the view tracker the running variants' changes each time a config has been processed. */
final class ApplyChangesListener implements Apptimize.OnExperimentsProcessedListener {
    final ViewTracker tracker;

    ApplyChangesListener(ViewTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onExperimentsProcessed() {
        this.tracker.update(true);
    }
}
