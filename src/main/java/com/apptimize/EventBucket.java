/*
 * Links one named object across processes. report sends a method name, a checksum and the
 * arguments through the ProcessContext. computeHash applies a change received from another process
 * through the MethodDispatcher, then reads the target's checksum so the two states can be
 * compared.
 */
package com.apptimize;

/**
 * The replicated state of one object: tells the app's other processes of each change made here (method name,
 * arguments and the checksum of the state after it), and replays the changes they report.
 */
public class EventBucket {
    final String name;
    private final MethodDispatcher dispatcher;
    private final ProcessContext context;

    EventBucket(String name, MethodDispatcher dispatcher, ProcessContext context) {
        this.name = name;
        this.dispatcher = dispatcher;
        this.context = context;
    }

    /** Tells the other processes that the named change was made here with these arguments. */
    public void report(String method, long checksum, Object... args) {
        if (this.context.isLocalOnly()) {
            // a single process: there is nobody to tell
            return;
        }
        // Each event carries this bucket's name alongside the method, checksum and arguments.
        this.context.sendEvent(this.name, method, checksum, args);
    }

    /** Tells the other processes the checksum of the state here. */
    public void report(long checksum) {
        // A null method means there is no change to replay, only a checksum to compare.
        report(null, checksum);
    }

    /** Replays a change reported by another process and returns the checksum of the state after it. */
    public long computeHash(String method, Object[] args) {
        // For a null method, as report(long) sends, dispatch is skipped and only the checksum is
        // computed.
        if (method != null) {
            this.dispatcher.dispatch(method, args);
        }
        // Targets that are not a LifecycleListener always yield 0, so their checksums agree
        // whatever their state.
        if (this.dispatcher.target instanceof LifecycleListener) {
            return ((LifecycleListener) this.dispatcher.target).getChecksum();
        }
        return 0;
    }

    public ProcessContext getContext() {
        return this.context;
    }
}
