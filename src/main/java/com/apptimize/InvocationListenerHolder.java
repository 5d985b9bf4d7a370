/*
 * A static hook that a harness sets to hear SDK reports. report reads the volatile field once into
 * a local, so a listener that another thread clears between the check and the call is never
 * dereferenced as null.
 */
package com.apptimize;

/**
 * Hook through which a test harness watches the SDK: it is told of each activity task and of
 * each reported SDK step. No listener is set in production.
 */
class InvocationListenerHolder {

    interface Listener {
        void onTaskStart(ActivityTask task);

        void onTaskEnd();

        void onReport(String message);
    }

    static volatile Listener listener;

    static void report(String message) {
        Listener current = listener;
        if (current != null) {
            current.onReport(message);
        }
    }

    static void notifyInvocation(String message) {
        report(message);
    }

    static String nameOf(Object object) {
        return object.getClass().getSimpleName();
    }
}
