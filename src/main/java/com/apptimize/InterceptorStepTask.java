/*
 * Runs the head stage of an InterceptorList on a payload and passes it a continuation from
 * CompletionChain.next for the remaining stages. A null list means every stage is done, so the
 * completion callback runs.
 */
package com.apptimize;

final class InterceptorStepTask extends BaseTask {
    final InterceptorList preprocessors;
    final BaseTask completionCallback;
    final ImageRequest metaData;

    InterceptorStepTask(InterceptorList preprocessors, BaseTask completionCallback, ImageRequest metaData) {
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
