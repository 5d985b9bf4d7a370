package com.apptimize;

/**
 * A session node of a config: its items are switched off while the session rule is off (see {@link EventFilter}).
 */
public interface SessionEvent extends Event, CategorizedItems {
}
