/*
 * Checks how WowzaConfig copies and prints its settings. Copying from a full WowzaConfig takes
 * every setting. Copying from one typed as WZMediaConfig takes only the media settings and leaves
 * the target and the captured-rotation flag at their defaults. toString adds the rotation flag as
 * a last block. source() builds the one config all three tests start from.
 */
package com.lanteza.gocoder.sdk.api.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WowzaConfigTest {
    private static WowzaConfig source() {
        WowzaConfig config = new WowzaConfig();
        config.setHostAddress("server.example");
        config.setPortNumber(1940);
        config.setApplicationName("app");
        config.setStreamName("stream");
        config.setVideoEnabled(false);
        // The two sides differ, so the asserts can tell width from height.
        config.setVideoFrameSize(120, 160);
        config.setCapturedVideoRotates(false);
        return config;
    }

    @Test
    public void copiesAllSettingsFromAWowzaConfig() {
        WowzaConfig copy = new WowzaConfig(source());
        assertEquals("server.example", copy.getHostAddress());
        assertEquals(1940, copy.getPortNumber());
        assertEquals("app", copy.getApplicationName());
        assertEquals("stream", copy.getStreamName());
        assertFalse(copy.isVideoEnabled());
        assertEquals(160, copy.getVideoFrameHeight());
        assertFalse(copy.getCapturedVideoRotates());
    }

    @Test
    public void copiesOnlyMediaSettingsFromAMediaConfig() {
        // Declared as WZMediaConfig, so the compiler picks the WZMediaConfig constructor even
        // though the object is a WowzaConfig.
        WZMediaConfig media = source();
        WowzaConfig copy = new WowzaConfig(media);
        assertFalse(copy.isVideoEnabled());
        assertEquals(120, copy.getVideoFrameWidth());
        // A null host and rotation left on are the defaults, since neither came from the
        // media-only copy.
        assertEquals(null, copy.getHostAddress());
        assertTrue(copy.getCapturedVideoRotates());
        // The cast picks the WZMediaConfig overload of set; a null source must leave the copy
        // unchanged.
        copy.set((WZMediaConfig) null);
        assertEquals(120, copy.getVideoFrameWidth());
    }

    @Test
    public void toStringListsTheSettings() {
        // Each name is padded to 25 columns by WZMediaConfig.line, and the blocks are separated by
        // a blank line.
        assertEquals("Video enabled            : no\n"
                + "Video frame size         : 120x160\n"
                + "Audio enabled            : yes\n"
                + "Audio sample rate        : 44100\n\n"
                + "Host address             : server.example\n"
                + "Port                     : 1940\n"
                + "Application              : app\n"
                + "Stream name              : stream\n\n"
                + "Captured video rotates   : no", source().toString());
    }
}
