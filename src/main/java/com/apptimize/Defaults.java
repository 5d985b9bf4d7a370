/*
 * Holds one static int counter shared across the package.
 */
package com.apptimize;

class Defaults {
    static int counter;
}
