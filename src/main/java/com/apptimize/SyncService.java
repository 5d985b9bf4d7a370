/*
 * Hands the ProcessSyncManager's Messenger binder to processes that bind to this service; the
 * manager is set through a static setter and both write and read hold the same class lock.
 */
package com.apptimize;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Bound service of the app's main process: hands the other processes the sync hub's Messenger. */
public class SyncService extends Service {
    private static ProcessSyncManager manager;

    static synchronized void setManager(ProcessSyncManager syncManager) {
        manager = syncManager;
    }

    @Override
    public IBinder onBind(Intent intent) {
        ProcessSyncManager syncManager;
        synchronized (SyncService.class) {
            syncManager = manager;
        }
        // Until setManager has run with a manager, binding returns a null binder.
        return syncManager == null ? null : syncManager.getMessenger().getBinder();
    }
}
