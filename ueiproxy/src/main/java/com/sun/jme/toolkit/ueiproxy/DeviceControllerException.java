package com.sun.jme.toolkit.ueiproxy;

/**
 * A failure of one device; %DEVICE_ID% in the message stands for the device id.
 */
public class DeviceControllerException extends UeiProxyException {

    public DeviceControllerException(int deviceId, String message, Throwable cause) {
        super(message.replace("%DEVICE_ID%", Integer.toString(deviceId)), cause);
    }
}
