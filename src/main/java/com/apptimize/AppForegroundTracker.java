/*
 * Keeps a weak set of tracked activities and a three-step state (foreground, entering background,
 * background), and tells listeners when the app comes forward or goes to the background.
 * trackActivity and untrackActivity change the set under the object's lock. Adding to an empty set
 * runs the foreground step, and emptying the set starts a pending switch backed by a debounced
 * timer. completeBackgroundTransition finishes that switch only if no activity came back in the
 * meantime, so a quick stop-then-start produces no callbacks. Listeners are called after the lock
 * is released.
 */
package com.apptimize;

import android.app.Activity;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks the visible activities of the app and notifies listeners when the app
 * moves between foreground and background.
 */
public class AppForegroundTracker implements ResultListener {

    /**
     * Warning texts for out-of-order events: index 0 when the set empties while already entering
     * or in background, index 1 when a first activity arrives while already in foreground.
     */
    private static final String[] MESSAGES = { decode(""), decode("") };

    private static final String TAG = AppForegroundTracker.class.getSimpleName();

    private AppState state;
    /**
     * Copy-on-write lets addListener run while another thread is iterating the list during a
     * notification.
     */
    private List<ListenerWrapper> listeners = new CopyOnWriteArrayList<>();
    /**
     * Weak keys keep the set from holding on to activities that were never untracked.
     */
    private Set<Activity> activities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
    private DebouncedTask backgroundTimer;
    private final ApptimizeConfigCache settings;

    public AppForegroundTracker(LifecycleRegistry lifecycleRegistry, ApptimizeInstance instance, ApptimizeConfigCache settings) {
        backgroundTimer = instance.getThreadingFactory().createDebouncedTask(new DelegateRunTask(this));
        // Starting in BACKGROUND means the first tracked activity produces an onForeground
        // callback.
        state = AppState.BACKGROUND;
        this.settings = settings;
        // With a null registry the tracker is not registered for lifecycle events here.
        if (lifecycleRegistry != null) {
            lifecycleRegistry.register(new LifecycleRegistration(this));
        }
    }

    @Override
    public void addListener(ForegroundListener listener) {
        // Each listener is wrapped together with the config cache, and the wrapper is what
        // receives the callbacks.
        listeners.add(new ListenerWrapper(settings, listener));
    }

    @Override
    public synchronized boolean isInBackground() {
        return state == AppState.BACKGROUND;
    }

    // Runs when the background timer fires; completes a pending switch to background.
    final void completeBackgroundTransition() {
        boolean enteredBackground = false;
        synchronized (this) {
            // Any other state means onActivityStarted cancelled the pending switch, or the switch
            // already completed, so nothing is sent.
            if (state == AppState.ENTERING_BACKGROUND) {
                state = AppState.BACKGROUND;
                enteredBackground = true;
            }
        }
        // Notification happens outside the synchronized block, so a listener that calls back into
        // the tracker does not run while holding its lock.
        if (enteredBackground) {
            for (ForegroundListener listener : listeners) {
                listener.onBackground();
            }
        }
    }

    private synchronized void enterBackground() {
        // The switch to background only becomes final once the timer fires.
        if (state != AppState.ENTERING_BACKGROUND && state != AppState.BACKGROUND) {
            state = AppState.ENTERING_BACKGROUND;
            // Each new empty set pushes the final switch later by 600, so a burst of untrack and
            // track calls within that delay leaves listeners unaware.
            backgroundTimer.rescheduleIfLater(600L);
        } else {
            // The set emptied again with no foreground step in between; only a warning is logged,
            // and the timer is left as it is.
            ApptimizeLog.warningForced(TAG, MESSAGES[0]);
        }
    }

    private void onActivityStarted(Activity activity) {
        boolean cameForward = false;
        synchronized (this) {
            switch (state) {
                case FOREGROUND:
                    ApptimizeLog.warningForced(TAG, MESSAGES[1]);
                    break;
                case ENTERING_BACKGROUND:
                    // A pending switch to background is cancelled without notifying listeners.
                    state = AppState.FOREGROUND;
                    break;
                case BACKGROUND:
                    // Only a real background-to-foreground change notifies, and it passes the
                    // activity that brought the app forward.
                    state = AppState.FOREGROUND;
                    cameForward = true;
                    break;
                default:
                    break;
            }
        }
        if (cameForward) {
            for (ForegroundListener listener : listeners) {
                listener.onForeground(activity);
            }
        }
    }

    final void trackActivity(Activity activity) {
        boolean wasEmpty = false;
        synchronized (this) {
            // Emptiness is read and the add is done in one locked step, so two concurrent first
            // activities cannot both run the foreground step; re-adding a tracked activity changes
            // nothing.
            wasEmpty = activities.isEmpty();
            activities.add(activity);
        }
        // Called outside the lock, because onActivityStarted takes the lock again itself.
        if (wasEmpty) onActivityStarted(activity);
    }

    void untrackActivity(Activity activity) {
        boolean nowEmpty;
        synchronized (this) {
            // Untracking an unknown activity returns early, so a repeated call for the same
            // activity cannot start a second background switch.
            if (!activities.contains(activity)) {
                return;
            }
            activities.remove(activity);
            nowEmpty = activities.isEmpty();
        }
        if (nowEmpty) enterBackground();
    }

    /**
     * Each char is XOR-ed with a key chosen by its index mod 5, e.g. index 7 gives 7 % 5 = 2 and
     * key 40; interning makes equal results share one String instance.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 35;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 40;
                    break;
                case 3:
                    key = 57;
                    break;
                default:
                    key = 72;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
