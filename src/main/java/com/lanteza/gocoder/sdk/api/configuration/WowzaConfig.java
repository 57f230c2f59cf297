/*
 * Adds a captured-video-rotates flag, true by default, to the stream settings inherited from
 * WZStreamConfig. Each copy constructor first runs the no-argument constructor and then copies
 * from its source. A null source leaves the object unchanged.
 */
package com.lanteza.gocoder.sdk.api.configuration;

import java.io.Serializable;

@SuppressWarnings("serial")
public class WowzaConfig extends WZStreamConfig implements Serializable {
    /**
     * Stays true when the object is built or set from a plain WZMediaConfig, because only
     * set(WowzaConfig) copies it.
     */
    private boolean capturedVideoRotates = true;

    public WowzaConfig() {
        super();
    }

    public WowzaConfig(WowzaConfig sourceConfig) {
        this();

        set(sourceConfig);
    }

    public WowzaConfig(WZMediaConfig sourceConfig) {
        this();

        set(sourceConfig);
    }

    public void set(WowzaConfig sourceConfig) {
        if (sourceConfig != null) {
            super.set(sourceConfig);
            // Copied after the inherited settings, so both come from the same source.
            capturedVideoRotates = sourceConfig.getCapturedVideoRotates();
        }
    }

    @Override
    public void set(WZMediaConfig sourceConfig) {
        if (sourceConfig != null)
            super.set(sourceConfig);
    }

    public void setCapturedVideoRotates(boolean capturedVideoRotates) {
        this.capturedVideoRotates = capturedVideoRotates;
    }

    public boolean getCapturedVideoRotates() {
        return (capturedVideoRotates);
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer(super.toString());
        // Appends a yes/no line after the inherited description.
        buffer.append("\n\nCaptured video rotates   : ").append(capturedVideoRotates ? "yes" : "no");

        return (buffer.toString());
    }
}
