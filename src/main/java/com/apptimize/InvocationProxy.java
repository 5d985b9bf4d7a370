/*
 * execute and runSafely both end in executeNamed. It runs the task on the caller's thread and
 * force-logs any Throwable, Errors included, with the task's class name instead of letting it
 * propagate.
 */
package com.apptimize;

/**
 * Runs SDK tasks so that a fault inside the SDK is logged and never reaches the host app.
 */
class InvocationProxy {

    static void execute(String tag, BaseTask task) {
        runSafely(tag, task);
    }

    static void runSafely(String tag, BaseTask task) {
        executeNamed(tag, task, task.getClass().getName());
    }

    static void executeNamed(String tag, BaseTask task, String name) {
        try {
            task.run();
        } catch (Throwable t) {
            ApptimizeLog.errorForcedWithThrowable(tag, name, t);
        }
    }
}
