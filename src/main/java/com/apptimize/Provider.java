package com.apptimize;

/** What {@link ComponentFactory} hands out. */
public interface Provider {
}
