/*
 * Bridges an Android service binding to a MessageHandler. When the service connects, the binder is
 * wrapped in a Messenger that is stored on the handler, and both connect and disconnect events are
 * passed on to that handler.
 */
package com.apptimize;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

class MessengerConnection implements ServiceConnection {
    final MessageHandler handler;

    MessengerConnection(MessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The messenger is set before onMessengerConnected runs, so the handler can already send
        // through it inside that callback.
        handler.messenger = new Messenger(binder);
        handler.onMessengerConnected();
    }

    public void onServiceDisconnected(ComponentName name) {
        // The component name is appended to logPrefix and logged as a forced error before the
        // handler is told.
        ApptimizeLog.errorForced(MessageHandler.logTag, logPrefix + name);
        handler.onMessengerDisconnected();
    }

    private static final String logPrefix;

    static {
        logPrefix = decode("");
    }

    // Decodes an XOR-obfuscated string constant
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int index = 0;
        // For an empty input the loop exits at once and an empty string is returned.
        boolean decodeNow = length == 1;
        while (true) {
            if (decodeNow) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 99;
                        break;
                    case 1:
                        key = 33;
                        break;
                    case 2:
                        key = 48;
                        break;
                    case 3:
                        key = 118;
                        break;
                    default:
                        key = 8;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
            }
            if (length <= index) {
                break;
            }
            decodeNow = true;
        }
        return new String(chars).intern();
    }
}
