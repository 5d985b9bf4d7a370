/*
 * Immutable pair of stack strings, mainStack and sdkStack, set once by the constructor.
 */
package com.apptimize;

/** What the watchdog saw: the main thread's stack ({@code mainStack}) and the SDK thread's ({@code sdkStack}). */
class UrlParts {
    final String mainStack;
    final String sdkStack;

    UrlParts(String mainStack, String sdkStack) {
        this.mainStack = mainStack;
        this.sdkStack = sdkStack;
    }
}
