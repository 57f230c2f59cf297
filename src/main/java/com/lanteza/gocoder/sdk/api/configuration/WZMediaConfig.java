/*
 * Holds the media half of a broadcast's settings. The defaults are both tracks on, a 0x0 frame and
 * 44100 Hz sound. set copies all five fields from another config, and toString prints them one per
 * line. The frame size stays 0x0 until setVideoFrameSize is called, as CameraView does from its
 * bitmaps.
 */
package com.lanteza.gocoder.sdk.api.configuration;

import java.io.Serializable;

/**
 * The media settings of a broadcast: which tracks are sent, the video frame size and the audio
 * sample rate.
 */
@SuppressWarnings("serial")
public class WZMediaConfig implements Serializable {
    private boolean videoEnabled = true;
    private boolean audioEnabled = true;
    private int videoFrameWidth = 0;
    private int videoFrameHeight = 0;
    private int audioSampleRate = 44100;

    /**
     * Reads the source's fields directly, so a null source throws NullPointerException here.
     */
    public void set(WZMediaConfig sourceConfig) {
        videoEnabled = sourceConfig.videoEnabled;
        audioEnabled = sourceConfig.audioEnabled;
        videoFrameWidth = sourceConfig.videoFrameWidth;
        videoFrameHeight = sourceConfig.videoFrameHeight;
        audioSampleRate = sourceConfig.audioSampleRate;
    }

    public boolean isVideoEnabled() {
        return (videoEnabled);
    }

    public void setVideoEnabled(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    public boolean isAudioEnabled() {
        return (audioEnabled);
    }

    public void setVideoFrameSize(int width, int height) {
        videoFrameWidth = width;
        videoFrameHeight = height;
    }

    public int getVideoFrameWidth() {
        return (videoFrameWidth);
    }

    public int getVideoFrameHeight() {
        return (videoFrameHeight);
    }

    public int getAudioSampleRate() {
        return (audioSampleRate);
    }

    static String line(String name, Object value) {
        // Pads the name to 25 characters, left-aligned, so the colons line up: "Port" is followed
        // by 21 spaces, then ": 1940".
        return String.format("%-25s: %s", name, value);
    }

    @Override
    public String toString() {
        // Lines are joined with "\n" and there is none after the last, so a subclass can append
        // its own block starting with a newline.
        return line("Video enabled", videoEnabled ? "yes" : "no")
                + "\n" + line("Video frame size", videoFrameWidth + "x" + videoFrameHeight)
                + "\n" + line("Audio enabled", audioEnabled ? "yes" : "no")
                + "\n" + line("Audio sample rate", audioSampleRate);
    }
}
