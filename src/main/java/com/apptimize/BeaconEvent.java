package com.apptimize;

/**
 * A beacon node of a config, as {@link EventVisitor} tells the kinds apart.
 */
public interface BeaconEvent extends Event {
}
