/*
 * Adds to the stream settings it inherits the two devices a broadcast draws from: the camera view
 * for pictures and the microphone for sound. SDK reads them when a broadcast starts and ends.
 */
package com.calnelix.gocoder;

import com.lanteza.gocoder.sdk.api.configuration.WowzaConfig;
import com.lanteza.gocoder.sdk.api.devices.WZAudioDevice;

/**
 * The broadcast's settings and the devices whose picture and sound it sends.
 */
@SuppressWarnings("serial")
public class BroadcastConfig extends WowzaConfig {
    /**
     * Transient, so serializing the config skips both devices, and a deserialized copy has them
     * null.
     */
    private transient CameraView videoBroadcaster;
    private transient WZAudioDevice audioBroadcaster;

    public CameraView getVideoBroadcaster() {
        return (videoBroadcaster);
    }

    public void setVideoBroadcaster(CameraView videoBroadcaster) {
        this.videoBroadcaster = videoBroadcaster;
    }

    public WZAudioDevice getAudioBroadcaster() {
        return (audioBroadcaster);
    }

    public void setAudioBroadcaster(WZAudioDevice audioBroadcaster) {
        this.audioBroadcaster = audioBroadcaster;
    }
}
