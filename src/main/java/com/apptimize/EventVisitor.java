/*
 * Declares one boolean-returning method per node type, the counterpart of Event.accept, which also
 * returns a boolean.
 */
package com.apptimize;

/**
 * Visits the nodes of a config, one method per kind of node.
 */
public interface EventVisitor {
    boolean visit(ExperimentConfig config);

    boolean dispatchVariantEvent(VariantEvent event);

    boolean dispatchTrackingEvent(TrackingEvent event);

    boolean dispatchQueuedEvent(QueuedEvent event);

    boolean dispatchBatchEvent(BatchEvent event);

    boolean dispatchBeaconEvent(BeaconEvent event);

    boolean dispatchChannelEvent(ChannelEvent event);

    boolean dispatchTimingEvent(TimingEvent event);

    boolean dispatchSessionEvent(SessionEvent event);
}
