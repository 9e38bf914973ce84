package com.sun.jme.toolkit.devicedetection.api;

/**
 * Service that detects the type of the device found on an address. The address dialog is handed
 * one but calls nothing on it yet.
 */
public class AutomaticDeviceTypeDetector {
}
