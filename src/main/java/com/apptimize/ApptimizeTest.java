/*
 * Abstract base the app extends to define a code-block test; it holds no state of its own.
 */
package com.apptimize;

/**
 * A code-block test of the app: {@link #baseline()} runs when the user is in no variant, and each variant is a public
 * no-argument method of the subclass named as the variant's method.
 */
public abstract class ApptimizeTest {
    public abstract void baseline();
}
