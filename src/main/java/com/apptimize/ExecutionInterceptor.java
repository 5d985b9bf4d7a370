package com.apptimize;

public class ExecutionInterceptor implements PipelineStage {
    DeviceInfoProvider handler;
    public static boolean enabled = false;
    public ExecutionInterceptor(DeviceInfoProvider handler) {
        this.handler = handler;
    }

    @Override
    public void loadFromRequest(ConfigPayload image, BaseTask task) {
        if (image instanceof ListenableConfigPayload) {
            final DiffTracker diff = DiffTracker.create();
            ((ListenableConfigPayload) image).addListener(new ListenerAdapter(new InterceptorCallback(this, diff)));
            handler.report(diff.getDiff());
        }
        task.run();
    }

    @Override
    public void preload(ConfigPayload image, BaseTask request) {
        request.run();
    }
}
