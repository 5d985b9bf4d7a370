/*
 * Tracks which activities are started and moves a TrackerState machine through initial,
 * foreground, leaving and background, notifying registered ActivityStateListener objects of
 * first-foreground, foreground and background transitions. Lifecycle callbacks registered in the
 * constructor feed trackStarted, which calls onActivityAttached only when the started set goes
 * from empty to non-empty. scheduleTimeout marks the tracker LEAVING and arms a debounced timer,
 * and onEnterBackground finishes the move only while the state is still LEAVING. TrackerState and
 * the activity sets are changed under the object's lock, while listeners are notified after the
 * lock is released. A listener added late has the last recorded transition replayed to it by
 * dispatchToCurrent.
 */
package com.apptimize;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityTracker
  implements ActivityListenerRegistry, ForegroundMonitor
{
  private static final String TAG;
  private static final String[] STRINGS;
  private final ApptimizeInstance instance;
  private final ApptimizeConfigCache crashGuard;
  /**
   * A copy-on-write list lets the notification loops iterate without holding the lock while new
   * listeners are registered; each entry wraps the caller's listener together with crashGuard.
   */
  private List<DispatchingActivityListener> listeners = new CopyOnWriteArrayList();
  /**
   * Weak keys let an activity drop out of the set once it is garbage-collected, without an
   * explicit removal.
   */
  Set<Activity> startedActivities = Collections.newSetFromMap(new WeakHashMap());
  private Set<Activity> pendingActivities = Collections.newSetFromMap(new WeakHashMap());
  /**
   * activityState and currentActivity record the last notification sent, so dispatchToCurrent can
   * replay it; both are written outside the synchronized blocks.
   */
  private ActivityState activityState = ActivityState.NONE;
  private WeakReference<Activity> currentActivity = new WeakReference(null);
  private DebouncedTask timer;
  /**
   * Guarded by this object's monitor; read and written only inside synchronized code.
   */
  private TrackerState state;
  
  // Decodes the string table of this class.
  static
  {
    String[] decoded = new String[4];
    String[] target = decoded;
    int slot = 0;
    String encoded = "";
    int step = -1;
    outer:
    while (true)
    {
      int currentStep = step;
      char[] chars = encoded.toCharArray();
      int length = chars.length;
      int position = 0;
      int end = length;
      char[] buffer = chars;
      int ready;
      if (length == 1) {
        ready = 0;
      } else {
        ready = 1;
      }
      while (true)
      {
        if (ready == 0)
        {
          char[] current = buffer;
          int index = position;
          while (true)
          {
            char ch = current[index];
            int key;
            switch (position % 5)
            {
            case 0: 
              key = 48;
              break;
            case 1: 
              key = 46;
              break;
            case 2: 
              key = 9;
              break;
            case 3: 
              key = 78;
              break;
            default: 
              key = 5;
              break;
            }
            current[index] = (char)(ch ^ key);
            position++;
            if (end != 0) {
              break;
            }
            current = buffer;
            index = end;
          }
          ready = 1;
          continue;
        }
        if (end <= position)
        {
          String value = new String(buffer).intern();
          switch (currentStep)
          {
          case 0: 
            target[slot] = value;
            target = decoded;
            slot = 2;
            encoded = "";
            step = 1;
            continue outer;
          case 1: 
            target[slot] = value;
            target = decoded;
            slot = 3;
            encoded = "";
            step = 2;
            continue outer;
          case 2: 
            target[slot] = value;
            STRINGS = decoded;
            TAG = ActivityTracker.class.getSimpleName();
            break outer;
          default: 
            target[slot] = value;
            target = decoded;
            slot = 1;
            encoded = "";
            step = 0;
            continue outer;
          }
        }
        ready = 0;
      }
    }
  }
  
  public ActivityTracker(LifecycleRegistry registry, ApptimizeInstance instance, ApptimizeConfigCache crashGuard)
  {
    int mode = RuntimeFlags.mode;
    this.crashGuard = crashGuard;
    this.instance = instance;
    timer = instance.getThreadingFactory().createDebouncedTask(new BackgroundTimeoutTask(this));
    state = TrackerState.INITIAL;
    // A null registry is accepted, but then no lifecycle callbacks are installed and the tracker
    // only moves when its methods are called directly.
    if (registry != null) {
      registry.register(new LifecycleCallbacks(this));
    }
    if (mode != 0)
    {
      int count = RuntimeCounters.count;
      count++;
      RuntimeCounters.count = count;
    }
  }
  
  @Override
  public void registerActivityListener(ActivityStateListener listener)
  {
    // The new listener first receives the current state directly, unwrapped, and only afterwards
    // joins the list used for later transitions.
    dispatchToCurrent(listener);
    listeners.add(new DispatchingActivityListener(crashGuard, listener));
  }
  
  private void dispatchToCurrent(ActivityStateListener listener)
  {
    int mode = RuntimeFlags.mode;
    Activity localActivity = currentActivity.get();
    // Nothing is replayed if no activity was ever attached or the recorded activity has been
    // collected.
    if (localActivity == null) {
      return;
    }
    foreground:
    {
      // With RuntimeFlags.mode zero, case 1 sends only onFirstForeground, case 2 only
      // onBackground, case 3 only onForeground, and any other case sends nothing.
      switch (StateSwitchMap.activityStates[activityState.ordinal()])
      {
      default: 
        return;
      case 1: 
        listener.onFirstForeground(localActivity);
        if (mode != 0) {
          break;
        }
        return;
      case 2: 
        break;
      case 3: 
        break foreground;
      }
      listener.onBackground();
      if (mode == 0) {
        return;
      }
    }
    listener.onForeground(localActivity);
  }
  
  final void onEnterBackground()
  {
    int mode = RuntimeFlags.mode;
    boolean enteredBackground;
    // The LEAVING check and the switch to BACKGROUND happen under one lock, so a second call finds
    // BACKGROUND and sends nothing.
    synchronized (this)
    {
      if (state == TrackerState.LEAVING)
      {
        state = TrackerState.BACKGROUND;
        enteredBackground = true;
        if (mode != 0) {
          enteredBackground = false;
        }
      }
      else
      {
        enteredBackground = false;
      }
    }
    if (enteredBackground)
    {
      // With mode zero the do-while repeats until the iterator is exhausted, so every registered
      // listener gets onBackground.
      activityState = ActivityState.BACKGROUND;
      Iterator iterator = listeners.iterator();
      do
      {
        if (!iterator.hasNext()) {
          return;
        }
        ((ActivityStateListener)iterator.next()).onBackground();
      } while (mode == 0);
    }
  }
  
  synchronized void scheduleTimeout(boolean immediate)
  {
    // A tracker already LEAVING or in BACKGROUND is left alone and a warning is logged, so the
    // timer is not re-armed.
    if ((state != TrackerState.LEAVING) && (state != TrackerState.BACKGROUND))
    {
      state = TrackerState.LEAVING;
      // An immediate request fires the timer at once; otherwise the timer is rescheduled with a
      // delay of 600, and only if that is later than any pending run.
      if (immediate)
      {
        timer.trigger();
        if (RuntimeFlags.mode == 0) {
          return;
        }
      }
      timer.rescheduleIfLater(600L);
      return;
    }
    ApptimizeLog.warningForced(TAG, STRINGS[3]);
  }
  
  private void onActivityAttached(Activity activity)
  {
    int mode = RuntimeFlags.mode;
    int cameForward = 0;
    boolean firstForeground = false;
    // The state switch runs under the lock, while listener calls below run after it is released so
    // listeners can call back into the tracker.
    synchronized (this)
    {
      done:
      {
        resumed:
        {
          launched:
          {
            // Case 1 only logs a warning; case 2 sets FOREGROUND without notifying; case 3 sets
            // FOREGROUND and marks a first foreground; case 4 sets FOREGROUND and notifies a plain
            // foreground; other states change nothing.
            switch (StateSwitchMap.trackerStates[state.ordinal()])
            {
            case 1: 
              ApptimizeLog.warningTracked(TAG, STRINGS[0]);
              if (mode != 0) {
                break;
              }
              break done;
            case 2: 
              break;
            case 3: 
              break launched;
            case 4: 
              break resumed;
            default: 
              break done;
            }
            state = TrackerState.FOREGROUND;
            if (mode == 0) {
              break done;
            }
          }
          state = TrackerState.FOREGROUND;
          cameForward = 1;
          firstForeground = true;
          if (mode == 0) {
            break done;
          }
        }
        state = TrackerState.FOREGROUND;
        cameForward = 1;
      }
    }
    if (cameForward != 0)
    {
      // The recorded state and activity are updated before the loop so a listener registering
      // meanwhile replays the new transition.
      activityState = (firstForeground ? ActivityState.FIRST_FOREGROUND : ActivityState.FOREGROUND);
      currentActivity = new WeakReference(activity);
      Iterator iterator = listeners.iterator();
      do
      {
        if (!iterator.hasNext()) {
          return;
        }
        ActivityStateListener listener = (ActivityStateListener)iterator.next();
        // A first foreground sends only onFirstForeground; the continue jumps to the loop
        // condition, which keeps iterating while mode is zero.
        if (firstForeground)
        {
          listener.onFirstForeground(activity);
          if (mode == 0) {
            continue;
          }
        }
        listener.onForeground(activity);
      } while (mode == 0);
    }
  }
  
  final boolean isInsideCallback()
  {
    int mode = RuntimeFlags.mode;
    // The trace includes this method's own frames; a match on any frame whose class and method
    // names equal table entries 2 and 1 returns true.
    StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
    int length = stackTrace.length;
    int i = 0;
    while (i < length)
    {
      StackTraceElement element = stackTrace[i];
      if ((element.getClassName().equals(STRINGS[2])) && (element.getMethodName().equals(STRINGS[1]))) {
        return true;
      }
      i += 1;
      if (mode != 0) {
        break;
      }
    }
    return false;
  }
  
  final void trackStarted(Activity activity)
  {
    boolean empty;
    synchronized (this)
    {
      // Checking emptiness and adding under one lock ensures only the call that moves the set from
      // zero to one activity triggers onActivityAttached; adding an activity already present
      // changes nothing.
      empty = startedActivities.isEmpty();
      startedActivities.add(activity);
    }
    if (empty) {
      // Called outside the lock because onActivityAttached takes the lock itself and then notifies
      // listeners.
      onActivityAttached(activity);
    }
  }
  
  /**
   * Pending activities are held weakly, like started ones, and are only added and removed here.
   */
  final synchronized void addPendingActivity(Activity activity)
  {
    pendingActivities.add(activity);
  }
  
  synchronized void removePendingActivity(Activity activity)
  {
    pendingActivities.remove(activity);
  }
}
