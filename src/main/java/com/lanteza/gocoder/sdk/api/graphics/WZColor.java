package com.lanteza.gocoder.sdk.api.graphics;

/**
 * A colour of the camera view, as ARGB
 */
public class WZColor {
    public static final WZColor DARKGREY = new WZColor(0xFF404040);

    private final int argb;

    private WZColor(int argb) {
        this.argb = argb;
    }

    public int toARGB() {
        return (argb);
    }
}
