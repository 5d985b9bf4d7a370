package com.apptimize;

class ClearPendingTask extends BaseTask {

    final ImageRequestTimeout requestHolder;

    ClearPendingTask(ImageRequestTimeout requestHolder) {
        this.requestHolder = requestHolder;
    }

    /**
     * Clears the current request and moves on to the next one
     */
    @Override
    public void run() {
        synchronized (this) {
            requestHolder.owner.current = null;
            requestHolder.owner.scheduleNext();
        }
    }
}
