package com.lanteza.gocoder.sdk.api.devices;

/**
 * An attached camera that the camera view can show
 */
public class WZCamera {
}
