/*
 * Gives each listenable image request a callback tied to a fresh diff tracker and reports that
 * tracker's diff to the handler; every request then runs its task, and preloads run unchanged.
 */
package com.apptimize;

public class ExecutionInterceptor implements PipelineStage {
    DeviceInfoProvider handler;
    public static boolean enabled = false;
    public ExecutionInterceptor(DeviceInfoProvider handler) {
        this.handler = handler;
    }

    @Override
    public void loadFromRequest(ImageRequest image, BaseTask task) {
        if (image instanceof ListenableImageRequest) {
            final DiffTracker diff = DiffTracker.create();
            ((ListenableImageRequest) image).addListener(new ListenerAdapter(new InterceptorCallback(this, diff)));
            // The report is sent before task.run(), right after the listener is attached.
            handler.report(diff.getDiff());
        }
        task.run();
    }

    @Override
    public void preload(ImageRequest image, BaseTask request) {
        request.run();
    }
}
