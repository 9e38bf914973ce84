package com.sun.jme.toolkit.deviceRegistry.api;

/**
 * State of a registered device: a connected device is also available.
 */
public enum DeviceState {
    UNAVAILABLE(false, false), AVAILABLE(true, false), CONNECTED(true, true);

    private final boolean available;
    private final boolean connected;

    DeviceState(boolean available, boolean connected) {
        this.available = available;
        this.connected = connected;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean isConnected() {
        return connected;
    }
}
