package com.apptimize;

/** What the watchdog saw: the main thread's stack ({@code mainStack}) and the SDK thread's ({@code sdkStack}). */
class ThreadStacks {
    final String mainStack;
    final String sdkStack;

    ThreadStacks(String mainStack, String sdkStack) {
        this.mainStack = mainStack;
        this.sdkStack = sdkStack;
    }
}
