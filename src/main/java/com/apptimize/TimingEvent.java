package com.apptimize;

/**
 * A timing node of a config, as {@link EventVisitor} tells the kinds apart.
 */
public interface TimingEvent extends Event {
}
