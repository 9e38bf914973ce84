package com.sun.jme.toolkit.devicedetection.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the list of addresses on which devices are detected and tells its listeners of each
 * change. Changes are made under the manager's own lock.
 */
public class DeviceAddressManager {

	private final List<DeviceAddress> addresses = new ArrayList<DeviceAddress>();

	private final List<DeviceAddressListener> listeners = new ArrayList<DeviceAddressListener>();

	public synchronized DeviceAddress[] getDeviceAddresses() {
		return addresses.toArray(new DeviceAddress[0]);
	}

	public synchronized void addDeviceAddress(DeviceAddress address) {
		if (!addresses.contains(address)) {
			addresses.add(address);
		}
		for (DeviceAddressListener listener : listeners) {
			listener.deviceAddressAdded(address, 0);
		}
	}

	public synchronized void removeDeviceAddress(DeviceAddress address) {
		if (addresses.remove(address)) {
			for (DeviceAddressListener listener : listeners) {
				listener.deviceAddressRemoved(address, 0);
			}
		}
	}

	public synchronized void addDeviceAddressListener(DeviceAddressListener listener) {
		listeners.add(listener);
	}
}
