package com.apptimize;

class TrackerBootstrap {
    private TrackerBootstrap() {}

    private static void activate(String tag) {
        HookEngine.verifyRuntime();
        HookEngine.closed = true;
    }

    static {
        HookEngine.available2 = false;
        HookEngine.closed = false;
    }
}
