package com.calnelix.gocoder;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanteza.gocoder.sdk.api.configuration.WZStreamConfig;

/**
 * The app's saved settings: the camera view's scale mode and the stream target. No host address
 * is set until one is saved.
 */
public class ConfigPrefs {
    public static final String PREFS_NAME = "calnelix";
    public static final String SCALE_MODE = "scale_mode";
    public static final String HOST_ADDRESS = "host_address";
    public static final String PORT_NUMBER = "port_number";
    public static final String APPLICATION_NAME = "application_name";
    public static final String STREAM_NAME = "stream_name";

    private static SharedPreferences prefs;

    /**
     * Reads the stream target into config and keeps the settings for getScaleMode.
     */
    static void load(Context context, WZStreamConfig config) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        config.setHostAddress(prefs.getString(HOST_ADDRESS, null));
        config.setPortNumber(prefs.getInt(PORT_NUMBER, config.getPortNumber()));
        config.setApplicationName(prefs.getString(APPLICATION_NAME, config.getApplicationName()));
        config.setStreamName(prefs.getString(STREAM_NAME, config.getStreamName()));
    }

    public static int getScaleMode() {
        return (prefs == null ? CameraView.FILL_VIEW : prefs.getInt(SCALE_MODE, CameraView.FILL_VIEW));
    }
}
