/*
 * Callbacks for when a controller's device disconnects and for when the controller stops.
 */
package com.sun.jme.toolkit.ueiproxy;

public interface DeviceControllerListener {

    void deviceDisconnected(DeviceController deviceController);

    void controllerStopped(DeviceController deviceController);
}
