/*
 * Takes the callback list registered for one request id out of the loader's map and runs each
 * callback in list order on the current thread.
 */
package com.apptimize;

import java.util.List;

/**
 * Runs the callbacks of a finished image request.
 */
class FinishTask extends BaseTask {
    final ImageLoader loader;
    final int requestId;

    FinishTask(ImageLoader loader, int requestId) {
        this.loader = loader;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        // Removing rather than reading makes the callbacks run at most once: a second finish for
        // the same id, or an id with no callbacks, finds null and returns.
        List<BaseTask> callbacks = loader.callbacks.remove(requestId);
        if (callbacks == null) {
            return;
        }
        for (BaseTask callback : callbacks) {
            callback.run();
        }
    }
}
