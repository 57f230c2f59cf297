/*
 * Extends the media settings with where a broadcast goes: the host, port, application and stream
 * name. Its set copies the media fields through the superclass and then the four target fields;
 * toString adds them after a blank line. hostAddress starts null, while port 1935, application
 * "live" and stream "calnelix" are the values ConfigPrefs.load keeps when nothing is saved.
 */
package com.lanteza.gocoder.sdk.api.configuration;

import java.io.Serializable;

/**
 * The media settings plus the stream target: the server's host address and port, the
 * application and the stream name.
 */
@SuppressWarnings("serial")
public class WZStreamConfig extends WZMediaConfig implements Serializable {
    private String hostAddress = null;
    private int portNumber = 1935;
    private String applicationName = "live";
    private String streamName = "calnelix";

    /**
     * This overloads set(WZMediaConfig) rather than overriding it. Which one runs depends on the
     * argument's declared type, so a WZStreamConfig passed as WZMediaConfig copies only the media
     * fields.
     */
    public void set(WZStreamConfig sourceConfig) {
        super.set(sourceConfig);
        hostAddress = sourceConfig.hostAddress;
        portNumber = sourceConfig.portNumber;
        applicationName = sourceConfig.applicationName;
        streamName = sourceConfig.streamName;
    }

    public String getHostAddress() {
        return (hostAddress);
    }

    public void setHostAddress(String hostAddress) {
        this.hostAddress = hostAddress;
    }

    public int getPortNumber() {
        return (portNumber);
    }

    public void setPortNumber(int portNumber) {
        this.portNumber = portNumber;
    }

    public String getApplicationName() {
        return (applicationName);
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public String getStreamName() {
        return (streamName);
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    @Override
    public String toString() {
        // The "\n\n" leaves a blank line between the media block and the target block; a null host
        // prints as "null".
        return super.toString()
                + "\n\n" + line("Host address", hostAddress)
                + "\n" + line("Port", portNumber)
                + "\n" + line("Application", applicationName)
                + "\n" + line("Stream name", streamName);
    }
}
