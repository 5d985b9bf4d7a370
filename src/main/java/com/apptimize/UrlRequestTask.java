/*
 * Fetches keys from the loader's URL through its client, with results going to a LoadCallback that
 * holds this task.
 */
package com.apptimize;

class UrlRequestTask extends BaseTask {

    final ResourceLoader loader;

    UrlRequestTask(ResourceLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.client.fetchKeys(loader.url, new LoadCallback(this));
    }
}
