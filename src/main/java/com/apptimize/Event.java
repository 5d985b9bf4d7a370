/*
 * Contract for config nodes: accept sends a visitor through the node, and copyVariants lists the
 * node's variants.
 */
package com.apptimize;

import java.util.List;

/**
 * A node of a config that a visitor can be sent through.
 */
public interface Event {
    boolean accept(EventVisitor visitor);

    /** The variants under this node. */
    List<Event> copyVariants();
}
