/*
 * Opens the facade's metadata latch as soon as experiments have been processed.
 */
package com.apptimize;

/** Opens the facade's metadata latch once the first config has been processed. */
final class MetaDataReadyListener implements Apptimize.OnExperimentsProcessedListener {
    @Override
    public void onExperimentsProcessed() {
        // countDown releases the threads waiting on the latch. Once the count reaches zero,
        // further calls have no effect, so repeated notifications do no harm.
        Apptimize.metaDataLatch.countDown();
    }
}
