package com.sun.jme.toolkit.deviceRegistry.api;

/**
 * What a device registered with: its name.
 */
public class DeviceRegistration {
    private final String name;

    public DeviceRegistration(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
