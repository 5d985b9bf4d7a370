/*
 * Lets idle core threads of a pool time out, or keeps them alive, through allowCoreThreadTimeOut.
 */
package com.apptimize;

import java.util.concurrent.ThreadPoolExecutor;

class ThreadPoolUtils {

    static void setCoreThreadTimeout(ThreadPoolExecutor executor, boolean value) {
        executor.allowCoreThreadTimeOut(value);
    }
}
