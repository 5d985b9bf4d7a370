/*
 * Funnels every typed visitor callback into the single abstract dispatchEvent, so a subclass can
 * handle all event kinds in one place. The boolean each callback returns is whatever dispatchEvent
 * returns, unchanged.
 */
package com.apptimize;

@SuppressWarnings("DefaultFileTemplate")
public abstract class EventVisitorAdapter implements EventVisitor {
    @Override
    public boolean visit(ExperimentConfig config) {
        // Passing ExperimentConfig to dispatchEvent compiles only because it is an Event subtype,
        // so configs take the same path as events.
        return dispatchEvent(config);
    }

    @Override
    public boolean dispatchVariantEvent(VariantEvent event) {
        return dispatchEvent(event);
    }

    @Override
    public boolean dispatchTrackingEvent(TrackingEvent event) {
        return dispatchEvent(event);
    }

    @Override
    public boolean dispatchQueuedEvent(QueuedEvent event) {
        return dispatchEvent(event);
    }

    @Override
    public boolean dispatchBatchEvent(BatchEvent event) {
        return dispatchEvent(event);
    }

    @Override
    public boolean dispatchBeaconEvent(BeaconEvent event) {
        return dispatchEvent(event);
    }

    @Override
    public boolean dispatchChannelEvent(ChannelEvent event) {
        return dispatchEvent(event);
    }

    @Override
    public boolean dispatchTimingEvent(TimingEvent event) {
        return dispatchEvent(event);
    }

    @Override
    public boolean dispatchSessionEvent(SessionEvent event) {
        return dispatchEvent(event);
    }

    /**
     * The single handler that subclasses implement; its result becomes the return value of every
     * callback above.
     */
    public abstract boolean dispatchEvent(Event event);
}
