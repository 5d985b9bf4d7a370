package com.apptimize;

/**
 * A queued node of a config, as {@link EventVisitor} tells the kinds apart.
 */
public interface QueuedEvent extends Event {
}
