package com.sun.jme.toolkit.deviceRegistry.api;

/**
 * Told of devices registering and unregistering; the registration is still readable while
 * deviceUnregistered runs.
 */
public interface DeviceRegistrationListener {
    void deviceRegistered(int id);

    void deviceUnregistered(int id);
}
