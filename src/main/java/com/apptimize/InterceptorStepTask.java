package com.apptimize;

final class InterceptorStepTask extends BaseTask {
    final InterceptorList val$preprocessors;
    final BaseTask val$completionCallback;
    final ImageRequest val$metaData;

    InterceptorStepTask(InterceptorList preprocessors, BaseTask completionCallback, ImageRequest metaData) {
        val$preprocessors = preprocessors;
        val$completionCallback = completionCallback;
        val$metaData = metaData;
    }

    @Override
    public void run() {
        if (val$preprocessors == null) {
            val$completionCallback.run();
            if (k4.d == 0) {
                return;
            }
        }
        val$preprocessors.head().loadFromRequest(val$metaData, CompletionChain.next(val$metaData, val$preprocessors.tail(), val$completionCallback));
    }
}
