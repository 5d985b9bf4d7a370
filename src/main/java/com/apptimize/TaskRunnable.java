package com.apptimize;

class TaskRunnable implements Runnable {

    final BaseTask callCounter;

    TaskRunnable(BaseTask callCounter) {
        this.callCounter = callCounter;
    }

    @Override
    public void run() {
        this.callCounter.run();
    }
}
