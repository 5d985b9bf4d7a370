/*
 * Loads a properties file from the app's assets and hands the resulting Properties object to the
 * caller through an AtomicReference. The asset name and the error message come from the class's
 * string array. A missing file is treated as having no properties.
 */
package com.apptimize;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

final class PropertiesLoadTask extends BaseTask {
    private final static String[] propertyStrings = {decode(""), decode("")};
    
    final AtomicReference returnValue;
    final Context context;
    
    PropertiesLoadTask(Context context, AtomicReference returnValue) {
        this.context = context;
        this.returnValue = returnValue;
    }

    @Override
    public void run() {
        AssetManager assets = context.getAssets();
        Properties properties = new Properties();
        // try-with-resources closes the asset stream whether loading succeeds or throws.
        try (InputStream in = assets.open(PropertiesLoadTask.propertyStrings[0])) {
            properties.load(in);
        } catch (FileNotFoundException e) {
            // a missing file leaves the properties empty
        } catch (IOException e) {
            // Any other read error is logged and tracked, and entries already loaded are cleared,
            // so the caller gets either the whole file or nothing.
            ApptimizeLog.errorTrackedWithThrowable(Apptimize.logTag, PropertiesLoadTask.propertyStrings[1], e);
            properties.clear();
        }
        // Even after a missing file or an I/O error, the reference receives an empty Properties
        // object rather than staying unset.
        this.returnValue.set(properties);
    }

    // XOR-decodes an obfuscated string literal
    private static String decode(String s) {
        // Each character is XORed with a key chosen by its index modulo 5, then the string is
        // interned.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 95;
                    break;
                case 1:
                    key = 89;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 36;
                    break;
                default:
                    key = 21;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
