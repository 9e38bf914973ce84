package com.sun.jme.toolkit.devicedetection.api;

/**
 * Told of addresses added to and removed from a DeviceAddressManager; source 0 is a change made
 * through the manager itself.
 */
public interface DeviceAddressListener {

	void deviceAddressAdded(DeviceAddress address, int source);

	void deviceAddressRemoved(DeviceAddress address, int source);
}
