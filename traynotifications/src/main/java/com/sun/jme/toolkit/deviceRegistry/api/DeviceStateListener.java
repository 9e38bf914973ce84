package com.sun.jme.toolkit.deviceRegistry.api;

/**
 * Told of each change of a device's state.
 */
public interface DeviceStateListener {
    void stateChanged(int id, DeviceState oldState, DeviceState newState);
}
