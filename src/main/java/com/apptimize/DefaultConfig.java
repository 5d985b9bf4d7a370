/*
 * Marks a named setting as holding its default value and passes the name on to Config.
 */
package com.apptimize;

/**
 * A setting left at its default (the record is in no variant).
 */
public class DefaultConfig extends Config {
    DefaultConfig(String name) {
        super(name);
    }
}
