/*
 * Defines the contract for the main process's end of sync: it supplies the hub Messenger and takes
 * the messages that clients send.
 */
package com.apptimize;

import android.os.Message;
import android.os.Messenger;

/** The main process's side of multi-process sync: serves the hub Messenger and takes the clients' messages. */
abstract class MessageReceiverBase {
    public abstract Messenger getMessenger();

    public abstract void onEventReceived(Message message);

    public abstract void broadcastAndCache(Message msg);

    /**
     * Tells the processes that their state of eventType differs from changeHash, which is the
     * state the hub holds as correct.
     */
    public abstract void invalidate(String eventType, long changeHash);
}
