/*
 * Common base of the SDK's Runnable tasks; subclasses must supply run.
 */
package com.apptimize;

abstract class BaseTask implements Runnable {
    public static int counter;
    public static int count;

    @Override
    public abstract void run();
}
