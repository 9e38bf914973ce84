package com.sun.jme.toolkit.ueiproxy;

import com.sun.jme.toolkit.deviceRegistry.api.DeviceState;

/**
 * The device manager's registration and state events, as the proxy receives them.
 */
public interface DeviceManagerListener {

    void deviceRegistered(int deviceId);

    void deviceUnregistered(int deviceId);

    void deviceStateChanged(int deviceId, DeviceState oldDeviceState, DeviceState newDeviceState);

    void managerDisconnected();
}
