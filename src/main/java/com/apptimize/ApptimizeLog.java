/*
 * Routes log output through static wrappers that each fix a level and two flags, forced and
 * skipTrack, then call one of two logMessage overloads. Each overload picks a tag and returns
 * early outside debug builds unless forced. Unless skipTrack is set, it then hands the message to
 * LogEventRecorder. It writes to android.util.Log in debug builds, or otherwise when the level
 * passes minLevel. The Throwable overload can first shorten the exception chain with
 * truncateCause, and both overloads take their prefixes and non-debug tag from the messages table
 * filled by unmask.
 */
package com.apptimize;

import android.util.Log;

public class ApptimizeLog {
    /**
     * Starts at VERBOSE until setLogLevel replaces it, and is only consulted when
     * DebugConfig.debug is false, because debug builds skip the check.
     */
    private static ApptimizeOptions.LogLevel minLevel = ApptimizeOptions.LogLevel.VERBOSE;

    /**
     * Sets the minimum level of messages written to the log.
     * @param level the log level to set
     */
    public static void setLogLevel(ApptimizeOptions.LogLevel level) {
        // Takes effect on the next logMessage call. It never limits LogEventRecorder, because
        // recording happens before the level check.
        minLevel = level;
    }

    /**
     * Rebuilds the cause chain as plain Throwable copies that keep each message and only the top
     * stack frame, so the exception class of each link is not carried over. Null returns null,
     * which also ends the recursion. Example: an exception with 30 frames whose cause has 12
     * frames becomes two linked Throwables of one frame each.
     */
    private static Throwable truncateCause(Throwable cause) {
        if (cause==null) return null;

        // The cause is copied first so it can be passed to the constructor, which makes the
        // recursion depth equal to the length of the cause chain.
        Throwable copy = new Throwable(cause.getMessage(), truncateCause(cause.getCause()));
        // setStackTrace runs in both branches because a new Throwable is otherwise filled with the
        // stack of this method. An empty trace stays empty, since reading index 0 would throw
        // ArrayIndexOutOfBoundsException.
        if (cause.getStackTrace().length==0)
            copy.setStackTrace(new StackTraceElement[0]);
        else
            copy.setStackTrace(new StackTraceElement[]{cause.getStackTrace()[0]});

        return copy;
    }

    /**
     * Formats the full trace with all its causes, and is not affected by truncateCause.
     */
    public static String stackTraceToString(Throwable t) {
        return Log.getStackTraceString(t);
    }

    /**
     * Unforced: outside debug builds nothing is recorded or written. skipTrack is false, so in
     * debug builds the message goes to both LogEventRecorder and Log.d.
     */
    public static void debug(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.DEBUG, false, false,
                tag, message);
    }
    public static void debugWithThrowable(String tag, String message, Throwable ex) {
        logMessage(ApptimizeOptions.LogLevel.DEBUG, false, false,
                tag, message, ex);
    }

    public static void error(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.ERROR, false, false,
                tag, message);
    }
    public static void errorWithThrowable(String tag, String message, Throwable ex) {
        logMessage(ApptimizeOptions.LogLevel.ERROR, false, false,
                tag, message, ex);
    }

    public static void info(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.INFO, false, false,
                tag, message);
    }
    public static void infoWithThrowable(String tag, String message, Throwable ex) {
        logMessage(ApptimizeOptions.LogLevel.INFO, false, false,
                tag, message, ex);
    }

    public static void verbose(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.VERBOSE, false, false,
                tag, message);
    }

    public static void warning(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.WARNING, false, false,
                tag, message);
    }
    public static void warningWithThrowable(String tag, String message, Throwable ex) {
        logMessage(ApptimizeOptions.LogLevel.WARNING, false, false,
                tag, message, ex);
    }

    /**
     * Forced, so it still runs when DebugConfig.debug is false. It is always recorded, but only
     * written to Log if DEBUG passes minLevel.
     */
    public static void debugForced(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.DEBUG, true, false,
                tag, message);
    }

    public static void errorForced(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.ERROR, true, false,
                tag, message);
    }
    public static void errorForcedWithThrowable(String tag, String message, Throwable ex) {
        logMessage(ApptimizeOptions.LogLevel.ERROR, true, false,
                tag, message, ex);
    }

    public static void infoForced(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.INFO, true, false,
                tag, message);
    }
    public static void infoForcedWithThrowable(String tag, String message, Throwable ex) {
        logMessage(ApptimizeOptions.LogLevel.INFO, true, false,
                tag, message, ex);
    }

    public static void verboseForced(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.VERBOSE, true, false,
                tag, message);
    }

    public static void warningForced(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.WARNING, true, false,
                tag, message);
    }
    public static void warningForcedWithThrowable(String tag, String message, Throwable ex) {
        logMessage(ApptimizeOptions.LogLevel.WARNING, true, false,
                tag, message, ex);
    }

    /**
     * skipTrack is true, so LogEventRecorder is bypassed, and being unforced it writes only in
     * debug builds.
     */
    public static void debugTracked(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.DEBUG, false, true,
                tag, message);
    }

    public static void debugTrackedWithThrowable(String tag, String message, Throwable ex) {
        logMessage(ApptimizeOptions.LogLevel.DEBUG, false, true,
                tag, message, ex);
    }

    public static void errorTracked(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.ERROR, false, true,
                tag, message);
    }

    public static void errorTrackedWithThrowable(String tag, String message, Throwable ex) {
        logMessage(ApptimizeOptions.LogLevel.ERROR, false, true,
                tag, message, ex);
    }

    public static void infoTracked(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.INFO, false, true,
                tag, message);
    }

    public static void infoTrackedWithThrowable(String tag, String message, Throwable ex) {
        logMessage(ApptimizeOptions.LogLevel.INFO, false, true,
                tag, message, ex);
    }

    public static void warningTracked(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.WARNING, false, true,
                tag, message);
    }

    public static void warningTrackedWithThrowable(String tag, String message, Throwable ex) {
        logMessage(ApptimizeOptions.LogLevel.WARNING, false, true,
                tag, message, ex);
    }

    /**
     * Forced with skipTrack, so it is written in any build subject to minLevel and is never
     * recorded.
     */
    public static void debugForcedTracked(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.DEBUG, true, true,
                tag, message);
    }

    public static void errorForcedTracked(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.ERROR, true, true,
                tag, message);
    }

    public static void errorForcedTrackedWithThrowable(String tag, String message, Throwable ex) {
        logMessage(ApptimizeOptions.LogLevel.ERROR, true, true,
                tag, message, ex);
    }

    public static void infoForcedTracked(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.INFO, true, true,
                tag, message);
    }

    public static void verboseForcedTracked(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.VERBOSE, true, true,
                tag, message);
    }

    public static void warningForcedTracked(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.WARNING, true, true,
                tag, message);
    }

    public static void warningForcedTrackedWithThrowable(String tag, String message, Throwable ex) {
        logMessage(ApptimizeOptions.LogLevel.WARNING, true, true,
                tag, message, ex);
    }

    /**
     * The order of steps matters. The early return comes before recording, so dropped calls leave
     * no record. Recording comes before the minLevel check, so messages that are filtered out of
     * Log are still recorded.
     */
    private static void logMessage(ApptimizeOptions.LogLevel level,
                                   boolean forced, boolean skipTrack,
                                   String origTag, String message)
    {
        // Outside debug builds every call shares one tag from the table instead of the caller's
        // tag.
        String tag = DebugConfig.debug ? origTag : messages[3];

        if(!DebugConfig.debug && !forced)
            return;

        if (!skipTrack) {
            LogEventRecorder.record(level.getTag(), tag, message, null);
        }

        // Debug builds ignore minLevel. Otherwise a message passes when its level's ordinal is at
        // or after minLevel's in the enum's declaration order.
        if (DebugConfig.debug || minLevel.ordinal() <= level.ordinal()) {
            switch (level) {
                case VERBOSE:
                    // Each level prepends its own entry from messages to the text.
                    Log.v(tag, messages[4] + message);
                    break;
                case DEBUG:
                    Log.d(tag, messages[5] + message);
                    break;
                case INFO:
                    Log.i(tag, messages[2] + message);
                    break;
                case WARNING:
                    Log.w(tag, messages[0] + message);
                    break;
                case ERROR:
                    Log.e(tag, messages[1] + message);
                    break;
            }
        }
    }

    /**
     * Follows the same flow as the two-argument overload, but uses its own table entries for the
     * tag and prefixes and passes the Throwable to both the recorder and Log.
     */
    private static void logMessage(ApptimizeOptions.LogLevel level,
                                   boolean forced, boolean skipTrack,
                                   String origTag, String message, Throwable ex)
    {
        String tag = DebugConfig.debug ? origTag : messages[9];

        if(!DebugConfig.debug && !forced) return;

        // Truncation happens only in non-debug builds where DeviceQuirks.hasQueuedItems is true.
        // It runs after the forced check and before recording, so both the recorder and Log get
        // the shortened chain.
        if (DeviceQuirks.hasQueuedItems() && !DebugConfig.debug)
            ex = truncateCause(ex);

        if (!skipTrack) {
            LogEventRecorder.record(level.getTag(), tag, message, ex);
        }

        if (DebugConfig.debug || minLevel.ordinal() <= level.ordinal()) {
            switch (level) {
                case VERBOSE:
                    Log.v(tag, messages[11] + message, ex);
                    break;
                case DEBUG:
                    Log.d(tag, messages[8] + message, ex);
                    break;
                case INFO:
                    Log.i(tag, messages[10] + message, ex);
                    break;
                case WARNING:
                    Log.w(tag, messages[7] + message, ex);
                    break;
                case ERROR:
                    Log.e(tag, messages[6] + message, ex);
                    break;
            }
        }
    }

    public static int sampleCount = 0;
    /**
     * Indexes 0 to 5 serve the plain overload and 6 to 11 the Throwable overload. logMessage picks
     * each index directly, so the order does not follow level order.
     */
    private static final String[] messages;

    static {
        // The table is filled in the static initializer, so it is complete before any logMessage
        // call can read it.
        String[] decoded = new String[12];
        decoded[0] = unmask("");
        decoded[1] = unmask("");
        decoded[2] = unmask("");
        decoded[3] = unmask("");
        decoded[4] = unmask("");
        decoded[5] = unmask("");
        decoded[6] = unmask("");
        decoded[7] = unmask("");
        decoded[8] = unmask("");
        decoded[9] = unmask("");
        decoded[10] = unmask("");
        decoded[11] = unmask("");
        messages = decoded;
    }

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String unmask(String masked) {
        // XOR is its own inverse, so the same key schedule both masks and unmasks. Position i uses
        // the key for i % 5; for example, index 7 gives 7 % 5 = 2 and key 1.
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 84;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = 1;
                    break;
                case 3:
                    key = 44;
                    break;
                default:
                    key = 96;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern returns the pooled instance, so equal results share one String object.
        return new String(chars).intern();
    }
}
