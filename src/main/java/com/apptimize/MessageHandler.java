/*
 * Runs a secondary process's half of multi-process sync. bind() connects to SyncService, and
 * onMessengerConnected then sends a register message that carries this process's pid. The hub's
 * replies arrive on replyTo, a Messenger over LooperMessageHandler on its own looper thread, and
 * are routed back into onRegistered, onEvent, onInvalidate and the token callback. ProcessContext
 * gets the hub only in onRegistered, so local changes are forwarded from then on; a disconnect
 * detaches it again. Every outgoing message goes through send, which drops it while no hub
 * Messenger is known.
 */
package com.apptimize;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * A secondary process's side of the sync: binds to the main process's {@link SyncService}, registers with its hub,
 * replays the changes other processes report and asks for the token.
 */
class MessageHandler {
    static final String logTag = MessageHandler.class.getSimpleName();
    static final int MSG_REGISTER = 1;
    static final int MSG_REQUEST_TOKEN = 4;
    static final int MSG_RELEASE_TOKEN = 5;

    private final Context context;
    private final ProcessContext factory;
    private final Messenger replyTo;
    /**
     * The hub's Messenger. It is null before a connection supplies it and again after
     * onMessengerDisconnected. It is volatile because both the reply looper and callers' threads
     * read it.
     */
    volatile Messenger messenger = null;
    /**
     * Only one callback is held. A second requestToken made before the first answer arrives
     * replaces it, so the answer goes to the newer caller.
     */
    volatile TokenCallback tokenCallback = null;
    /**
     * Set to true by MessageHandlerTask when the hub tells this process to pause.
     */
    volatile boolean paused = false;
    /**
     * True from onRegistered until the next disconnect.
     */
    volatile boolean registered = false;

    MessageHandler(Context context, ProcessContext factory) {
        this.context = context;
        this.factory = factory;
        // Replies are handled on a looper thread started here, never on the caller's thread, so
        // the on* methods run off the thread that created this object.
        this.replyTo = new Messenger(new LooperMessageHandler(this, LooperThread.startNew().getLooper()));
    }

    boolean bind() {
        // BIND_AUTO_CREATE starts SyncService if it is not running. The result is false when the
        // system refuses the binding.
        return this.context.bindService(new Intent(this.context, SyncService.class), new MessengerConnection(this),
                Context.BIND_AUTO_CREATE);
    }

    void onMessengerConnected() {
        Message message = Message.obtain(null, MSG_REGISTER);
        Bundle data = new Bundle();
        // The pid lets the hub tell processes apart. It is the same value onEvent compares against
        // to skip this process's own echoed changes.
        data.putInt(ProcessSyncManager.keyStrings[0], android.os.Process.myPid());
        message.setData(data);
        send(message);
    }

    void onMessengerDisconnected() {
        this.messenger = null;
        this.registered = false;
        // Detaching makes ProcessContext local-only again, so sendEvent stops forwarding changes
        // until the next registration.
        this.factory.attach(null);
    }

    /** The hub acknowledged this process: from now on its changes are told to the hub. */
    void onRegistered() {
        this.registered = true;
        // The Messenger is read at this moment; if it was cleared in the meantime, ProcessContext
        // stays local-only.
        this.factory.attach(this.messenger);
    }

    /** Another process changed a replicated object: replay the change here. */
    void onEvent(Message message) {
        Bundle data = message.getData();
        EventBucket bucket = this.factory.getBucket(data.getString(ProcessSyncManager.keyStrings[5]));
        // Unknown bucket names are ignored. So are events stamped with this process's own pid,
        // because that change was already applied here.
        if (bucket != null && data.getInt(ProcessSyncManager.keyStrings[4]) != android.os.Process.myPid()) {
            // Replays the change by handing the method name and its arguments to the bucket, the
            // same way the originating process applied it.
            bucket.computeHash(data.getString(ProcessSyncManager.keyStrings[3]),
                    (Object[]) data.getSerializable(ProcessSyncManager.keyStrings[1]));
        }
    }

    /** The hub holds another state of the object as the right one: send ours again so that the hub can tell. */
    void onInvalidate(Message message) {
        EventBucket bucket = this.factory.getBucket(message.getData().getString(ProcessSyncManager.keyStrings[11]));
        if (bucket != null) {
            // computeHash with no method only yields the current checksum, as in
            // ProcessContext.flush, and report sends it to the hub.
            bucket.report(bucket.computeHash(null, null));
        }
    }

    void requestToken(int token, TokenCallback callback) {
        this.tokenCallback = callback;
        // The token travels in arg1. The answer comes back as a reply that MessageHandlerTask
        // turns into onGranted or onDenied.
        send(Message.obtain(null, MSG_REQUEST_TOKEN, token, 0));
    }

    void releaseToken(int token) {
        send(Message.obtain(null, MSG_RELEASE_TOKEN, token, 0));
    }

    private void send(Message message) {
        Messenger hub = this.messenger;
        if (hub == null) {
            return;
        }
        // Setting replyTo is what makes the hub's answers reach LooperMessageHandler.
        message.replyTo = this.replyTo;
        try {
            hub.send(message);
        } catch (RemoteException e) {
            // The message is lost and only logged with its code; there is no retry.
            ApptimizeLog.warningWithThrowable(logTag, String.valueOf(message.what), e);
        }
    }
}
