package com.apptimize;

/** What every store listener is. */
public interface BaseListener {
}
