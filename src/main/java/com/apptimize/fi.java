package com.apptimize;

final class fi extends BaseTask {
    final ur val$preprocessors;
    final BaseTask val$completionCallback;
    final vz val$metaData;

    fi(ur preprocessors, BaseTask completionCallback, vz metaData) {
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
        ((qw) val$preprocessors.a()).a(val$metaData, se.b(val$metaData, val$preprocessors.b(), val$completionCallback));
    }
}
