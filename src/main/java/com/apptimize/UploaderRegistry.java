/*
 * Makes itself the event listener of each uploader passed to register, and logs at debug level
 * every event that an uploader reports through onEvent.
 */
package com.apptimize;

import org.json.JSONObject;

/**
 * Takes the uploaders of the SDK and hears every event they commit.
 */
public class UploaderRegistry {
    private static final String TAG = UploaderRegistry.class.getSimpleName();

    public void register(EventUploader uploader) {
        uploader.eventListener = this;
    }

    void onEvent(JSONObject event) {
        ApptimizeLog.debug(TAG, "Event recorded: " + event);
    }
}
