/*
 * Holds one static int mode, which stays zero until something assigns it.
 */
package com.apptimize;

class RuntimeFlags {
    static int mode;
}
