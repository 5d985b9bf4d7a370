/*
 * Keeps the replicated objects by name and the hub Messenger they report to, both guarded by this
 * object's lock. While no hub is attached the context is local-only, and flush and sendEvent
 * return without doing anything. Once a hub is attached, sendEvent forwards each change with its
 * method, checksum, arguments and this process's pid, and flush reports every bucket's current
 * checksum. Sending happens outside the lock, on copies of the hub and the bucket map, so a slow
 * remote call does not hold up attach or addBucket.
 */
package com.apptimize;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's process context: the replicated objects ({@link EventBucket}) by name, and the hub of the app's main
 * process they report to. With no hub (one process) every object is local.
 */
class ProcessContext {
    /**
     * Maps each name to its replicated object; guarded by this.
     */
    private final Map<String, EventBucket> buckets = new HashMap<String, EventBucket>();
    /**
     * The hub; null means local-only.
     */
    private Messenger hub = null;
    static final int MSG_EVENT = 2;
    /**
     * The first thread that called checkThread.
     */
    private Thread owner = null;
    /**
     * Cleared by disable and never set again here.
     */
    private boolean enabled = true;

    ProcessContext(ComponentRegistry registry) {
    }

    /** Joins the hub of the main process: from then on changes are told to it. */
    synchronized void attach(Messenger hub) {
        this.hub = hub;
    }

    synchronized boolean isLocalOnly() {
        return this.hub == null;
    }

    synchronized boolean isEnabled() {
        return this.enabled;
    }

    synchronized void disable() {
        this.enabled = false;
    }

    boolean isUploadEnabled() {
        return isEnabled();
    }

    /** Nothing to wait for in one process; with a hub, the replicated state is sent before it is read. */
    void ensureReady() {
        // flush returns at once while the context is local-only.
        flush();
    }

    /** Remembers the first thread that works on the replicated state and warns when another does. */
    synchronized void checkThread() {
        // The first caller becomes the owner for the life of this object. A call from any other
        // thread only logs a warning with that thread's name; nothing is thrown.
        if (this.owner == null) {
            this.owner = Thread.currentThread();
        } else if (this.owner != Thread.currentThread()) {
            ApptimizeLog.warning(Apptimize.logTag, Thread.currentThread().getName());
        }
    }

    void verifyThread() {
        checkThread();
    }

    synchronized void addBucket(String name, EventBucket bucket) {
        // Adding under an existing name replaces the earlier bucket.
        this.buckets.put(name, bucket);
    }

    synchronized EventBucket getBucket(String name) {
        return this.buckets.get(name);
    }

    /** Sends each replicated object's checksum, so that the hub can tell when a process went astray. */
    void flush() {
        Map<String, EventBucket> copy;
        synchronized (this) {
            if (this.hub == null) {
                return;
            }
            // Reports run on the copy without holding the lock, so buckets added in the meantime
            // are not reported this round.
            copy = new HashMap<String, EventBucket>(this.buckets);
        }
        for (EventBucket bucket : copy.values()) {
            bucket.report(bucket.computeHash(null, null));
        }
    }

    void sendEvent(String type, String method, long checksum, Object[] args) {
        Messenger target;
        synchronized (this) {
            // The hub is read under the lock but used outside it, so a detach during the send does
            // not stop this message.
            target = this.hub;
        }
        if (target == null) {
            return;
        }
        Message message = Message.obtain(null, MSG_EVENT);
        Bundle data = new Bundle();
        data.putString(ProcessSyncManager.keyStrings[5], type);
        data.putString(ProcessSyncManager.keyStrings[3], method);
        data.putLong(ProcessSyncManager.keyStrings[2], checksum);
        // The arguments have to be Serializable to cross to the other process inside the Bundle.
        data.putSerializable(ProcessSyncManager.keyStrings[1], args);
        // The pid lets receiving processes skip changes that came from themselves.
        data.putInt(ProcessSyncManager.keyStrings[4], android.os.Process.myPid());
        message.setData(data);
        try {
            target.send(message);
        } catch (RemoteException e) {
            // The change is dropped and logged under the method name; it is not retried.
            ApptimizeLog.warningWithThrowable(Apptimize.logTag, method, e);
        }
    }
}
