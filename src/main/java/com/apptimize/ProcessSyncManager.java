/*
 * Acts as the hub that other processes of the app register with over Android Messengers. It
 * records each registrant's reply Messenger and sends event bundles and invalidations out to them.
 * It also caches the latest bundle per key so that late registrants get a replay, and grants a
 * single token to one requester at a time. Incoming events record which pids have sent each event
 * type. A hash mismatch from a lone remote sender schedules a deferred PendingBroadcast. All state
 * is held in plain HashMaps and HashSets with no locking of its own.
 */
package com.apptimize;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ProcessSyncManager extends MessageReceiverBase {
    static final String TAG = ProcessSyncManager.class.getSimpleName();

    private final ProcessContext config;
    private final Context context;
    /**
     * Read once at construction. It is used to tell remote events from local ones and to skip this
     * process when sending invalidations.
     */
    private final int myPid;
    private final ComponentRegistry dispatcher;
    /**
     * Pids that have registered. pruneDeadProcesses removes dead pids from this set and from
     * messengersByPid together, and handleRegister adds to both.
     */
    private Set<Integer> knownPids = new HashSet<>();
    private Map<Integer, Messenger> messengersByPid = new HashMap<>();
    /**
     * Latest bundle per name-and-type key, as built in broadcastAndCache. A newer bundle for the
     * same key replaces the older one, and handleRegister replays all of them unless paused.
     */
    private Map<String, Bundle> cachedBundles = new HashMap<>();
    private Messenger messenger = null;
    private LooperThread handlerThread;
    /**
     * Set by pauseAll. While it is true, handleRegister sends code 5 instead of replaying cached
     * bundles.
     */
    private boolean paused = false;
    /**
     * For each event type, the pids seen sending it since that type's last invalidate. Entries are
     * created on demand by getPidSet.
     */
    private Map<String, Set<Integer>> pidsByKey = new HashMap<>();
    /**
     * Value of the current token holder, where 0 means there is no holder.
     */
    private int activeToken = 0;

    public ProcessSyncManager(ProcessContext config, Context context, ComponentRegistry dispatcher) {
        this.config = config;
        this.context = context;
        this.dispatcher = dispatcher;
        myPid = android.os.Process.myPid();
    }

    @Override
    public Messenger getMessenger() {
        // The looper thread and Messenger are created on the first call, and later calls return
        // the same instance.
        if (messenger == null) {
            handlerThread = LooperThread.startNew();
            messenger = new Messenger(new MessageRouterBase(this, handlerThread.getLooper()));
        }
        return messenger;
    }

    /**
     * Returns the stored set itself, inserting an empty one first if needed, so a caller's add or
     * clear changes the shared state.
     */
    private Set<Integer> getPidSet(String key) {
        if (!pidsByKey.containsKey(key)) {
            pidsByKey.put(key, new HashSet<Integer>());
        }
        return pidsByKey.get(key);
    }

    /**
     * Makes at most three send attempts. Only a RemoteException whose class is the
     * transaction-too-large type, on API 15 or later, triggers a retry after a 30 ms sleep. Any
     * other RemoteException is logged and ends the loop. If the third attempt also fails, the
     * method returns without reporting it.
     */
    private void sendWithRetry(Messenger destMessenger, Message message) {
        boolean success = false;
        // For example, two too-large failures followed by a success gives three sends and 60 ms of
        // sleep.
        for (int i = 0; !success && i < 3; ++i) {
            success = true;
            try {
                destMessenger.send(message);
            } catch (RemoteException e) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1
                        && TransactionTooLargeHolder.transactionTooLargeClass.isAssignableFrom(e.getClass())) {
                    success = false;
                    try {
                        // An interrupted sleep is swallowed and the next attempt still runs.
                        Thread.sleep(30);
                    } catch (InterruptedException ignored) {
                    }
                } else {
                    ApptimizeLog.errorForcedWithThrowable(TAG, keyStrings[13], e);
                }
            }
        }
    }

    /**
     * Registers the sender under the pid stored in its bundle, replacing any earlier Messenger for
     * that pid, and sends it code 4. It then sends code 5 if paused, or else every cached bundle
     * as MSG_EVENT. A repeated registration from the same pid gets the full replay again.
     */
    public void handleRegister(Message msg) {
        Bundle data = msg.getData();
        int pid = data.getInt(keyStrings[0]);
        knownPids.add(pid);
        messengersByPid.put(pid, msg.replyTo);

        Message startupMessage = Message.obtain();
        startupMessage.what = 4;
        sendWithRetry(msg.replyTo, startupMessage);

        if (paused){
            Message pauseMessage = Message.obtain();
            pauseMessage.what = 5;
            sendWithRetry(msg.replyTo, pauseMessage);
        } else {
            // Replay order follows HashMap iteration, not the order in which bundles were
            // broadcast.
            for (Map.Entry<String, Bundle> entry : cachedBundles.entrySet()) {
                Message message = Message.obtain();
                message.what = ProcessContext.MSG_EVENT;
                message.setData(entry.getValue());
                sendWithRetry(msg.replyTo, message);
            }
        }
    }

    @Override
    public void onEventReceived(Message message) {
        Bundle data = message.getData();
        String eventType = data.getString(keyStrings[5]);
        String eventName = data.getString(keyStrings[3]);
        long changeHash = data.getLong(keyStrings[2]);
        // A stored value that is not an array throws ClassCastException, and a missing one leaves
        // params null.
        Object[] params = (Object[]) data.getSerializable(keyStrings[1]);
        EventBucket eventBucket = config.getBucket(eventType);
        int sourcePid = data.getInt(keyStrings[4]);
        getPidSet(eventType).add(sourcePid);
        if (sourcePid != myPid) {
            long localChangeHash = eventBucket.computeHash(eventName, params);
            if (getPidSet(eventType).size() == 1 && changeHash != localChangeHash) {
                getPidSet(eventType).add(myPid);
                ApptimizeLog.warning(TAG, String.format(keyStrings[6],
                        eventName, eventType, Arrays.toString(params), changeHash, localChangeHash));
                dispatcher.schedule(EventType.DEFERRED,
                        new PendingBroadcast(this, eventType, eventName, params, changeHash, localChangeHash));
            }
        }
        eventBucket.getContext().flush();
    }

    @Override
    public void broadcastAndCache(Message msg) {
        Message message = Message.obtain(msg);
        message.what = ProcessContext.MSG_EVENT;
        pruneDeadProcesses();
        for (Map.Entry<Integer, Messenger> messengerEntry : messengersByPid.entrySet()) {
            sendWithRetry(messengerEntry.getValue(), message);
        }

        Bundle bundle = msg.getData();
        String type = bundle.getString(keyStrings[7]);
        // The key joins the name and the type, so a missing string contributes the text null.
        String eventName = bundle.getString(keyStrings[8]) + "" + type;
        cachedBundles.put(eventName, bundle);
    }

    /**
     * Replies with arg1 = 1 and takes the token when it is free or already held by the same value;
     * otherwise it replies with arg1 = 0. For example, with active 0, a request for 7 is granted
     * and active becomes 7; a request for 9 is then denied until 7 is released.
     */
    final void handleRequestToken(Message msg) {
        Message responseMessage = Message.obtain();
        responseMessage.what = 3;
        responseMessage.arg1 = 0;
        if (activeToken == msg.arg1 || activeToken == 0) {
            activeToken = msg.arg1;
            responseMessage.arg1 = 1;
        }
        sendWithRetry(msg.replyTo, responseMessage);
    }

    /**
     * Only the holder's own value frees the token; a release with any other value is ignored.
     */
    final void handleReleaseToken(Message msg) {
        if (activeToken == msg.arg1) {
            activeToken = 0;
        }
    }

    /**
     * Only the first call sends code 5 to the registered peers. Unlike broadcastAndCache, it does
     * not prune dead peers first.
     */
    final void pauseAll(){
        if(!paused){
            paused = true;
            Message message = Message.obtain();
            message.what = 5;
            for (Map.Entry<Integer, Messenger> messengerEntry : messengersByPid.entrySet()) {
                sendWithRetry(messengerEntry.getValue(), message);
            }
        }
    }

    /**
     * Removes known pids that are missing from ActivityManager's running list, along with their
     * Messengers. When the list is null, a warning is logged and nothing is pruned.
     */
    private void pruneDeadProcesses(){
        ActivityManager manager = (ActivityManager) context.getSystemService(keyStrings[9]);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = manager.getRunningAppProcesses();
        if (runningProcesses == null) {
            ApptimizeLog.warning(TAG, keyStrings[10]);
            return;
        }
        Set<Integer> runningIds = new HashSet<>();
        for (ActivityManager.RunningAppProcessInfo info : runningProcesses) {
            runningIds.add(info.pid);
        }

        Iterator<Integer> it = knownPids.iterator();
        while (it.hasNext()) {
            Integer pid = it.next();
            if (!runningIds.contains(pid)) {
                it.remove();
                messengersByPid.remove(pid);
            }
        }
    }

    /**
     * True when the pid is the only one recorded for the type. As a side effect, getPidSet creates
     * an empty set for the type if none exists.
     */
    private boolean isSoleOwner(int pid, String eventType) {
        return getPidSet(eventType).size() == 1 && getPidSet(eventType).contains(pid);
    }

    @Override
    public void invalidate(String eventType, long changeHash) {
        pruneDeadProcesses();

        Bundle bundle = new Bundle();
        bundle.putString(keyStrings[11], eventType);
        bundle.putLong(keyStrings[12], changeHash);
        Message replicationMessage = Message.obtain();
        replicationMessage.what = 1;
        replicationMessage.setData(bundle);
        for (Map.Entry<Integer, Messenger> messengerEntry : messengersByPid.entrySet()) {
            if (!messengerEntry.getKey().equals(myPid) && !isSoleOwner(messengerEntry.getKey(), eventType)) {
                sendWithRetry(messengerEntry.getValue(), replicationMessage);
            }
        }
        // Clearing the set re-arms the mismatch check in onEventReceived for this type.
        getPidSet(eventType).clear();
    }

    /**
     * Fourteen values filled once in the static block: bundle keys, log texts and a system service
     * name. Each index is fixed by argument order.
     */
    static final String[] keyStrings;

    static {
        // The array size must match the number of literals passed, or the write to target throws
        // ArrayIndexOutOfBoundsException.
        final String[] _stringsTemp = new String[14];
        DecryptStrings(_stringsTemp,
                /* keyStrings[00] = */ "",
                /* keyStrings[01] = */ "",
                /* keyStrings[02] = */ "",
                /* keyStrings[03] = */ "",
                /* keyStrings[04] = */ "",
                /* keyStrings[05] = */ "",
                /* keyStrings[06] = */ "",
                /* keyStrings[07] = */ "",
                /* keyStrings[08] = */ "",
                /* keyStrings[09] = */ "",
                /* keyStrings[10] = */ "",
                /* keyStrings[11] = */ "",
                /* keyStrings[12] = */ "",
                /* keyStrings[13] = */ "");
        keyStrings = _stringsTemp;
    }

    // XORs each character with a 5-byte repeating key and stores the results in order.
    private static void DecryptStrings(String[] target, String ...strings) {
        // n advances once per input string, so target[i] comes from the i-th argument.
        int n = 0;
        for (String str : strings) {
            final char[] chArr = str.toCharArray();
            final int length = chArr.length;
            int index = 0;
            while (index < length) {
                // The position modulo 5 picks the key byte. Because XOR is its own inverse,
                // applying the same pass twice restores the input.
                switch (index % 5) {
                    case 0:
                        chArr[index] ^= 34;
                        ++index;
                        break;
                    case 1:
                        chArr[index] ^= 42;
                        ++index;
                        break;
                    case 2:
                        chArr[index] ^= 18;
                        ++index;
                        break;
                    case 3:
                        chArr[index] ^= 41;
                        ++index;
                        break;
                    default:
                        chArr[index] ^= 9;
                        ++index;
                        break;
                }
            }
            // Interned so that equal results share one instance.
            target[n++] = new String(chArr).intern();
        }
    }

}
