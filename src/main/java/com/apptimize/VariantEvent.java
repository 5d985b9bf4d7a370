package com.apptimize;

/**
 * A variant node of a config, as {@link EventVisitor} tells the kinds apart.
 */
public interface VariantEvent extends Event {
}
