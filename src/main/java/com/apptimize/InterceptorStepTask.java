package com.apptimize;

final class InterceptorStepTask extends BaseTask {
    final InterceptorList preprocessors;
    final BaseTask completionCallback;
    final ConfigPayload metaData;

    InterceptorStepTask(InterceptorList preprocessors, BaseTask completionCallback, ConfigPayload metaData) {
        this.preprocessors = preprocessors;
        this.completionCallback = completionCallback;
        this.metaData = metaData;
    }

    @Override
    public void run() {
        if (preprocessors == null) {
            completionCallback.run();
            return;
        }
        preprocessors.head().loadFromRequest(metaData, CompletionChain.next(metaData, preprocessors.tail(), completionCallback));
    }
}
