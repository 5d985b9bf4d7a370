/*
 * Declares the contract for an event sink: start, stop, flush and close calls, recording events
 * and timings with dimension arrays, handling messages, and reporting a status.
 */
package com.apptimize;

abstract class EventSink2
{
    abstract int getStatus();

    abstract void close();

    abstract void recordEvent(final String eventName, final String eventData, final long timestampMillis, final Object[] dimensions);
    abstract void recordTiming(final String segment, final String mark, final long elapsedMillis, final Object[] dimensions);

    abstract void handleMessage(final EventSinkMessage eventSinkMessage);

    abstract void start();

    abstract void stop();

    abstract void flush();
}
