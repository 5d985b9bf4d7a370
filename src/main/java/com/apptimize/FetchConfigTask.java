/*
 * Task whose run asks the config fetcher to fetch, so the fetch can be submitted to any executor.
 */
package com.apptimize;

/** Fetches the config off the SDK's thread. */
final class FetchConfigTask extends BaseTask {
    final ConfigFetcher fetcher;

    FetchConfigTask(ConfigFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public void run() {
        this.fetcher.fetchConfig();
    }
}
