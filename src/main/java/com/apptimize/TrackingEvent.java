package com.apptimize;

/**
 * A tracking node of a config, as {@link EventVisitor} tells the kinds apart.
 */
public interface TrackingEvent extends Event {
}
