package com.sun.jme.toolkit.devicedetection.api;

/**
 * An address on which devices are detected.
 */
public interface DeviceAddress {
}
