package com.apptimize;

/**
 * A channel node of a config, as {@link EventVisitor} tells the kinds apart.
 */
public interface ChannelEvent extends Event {
}
