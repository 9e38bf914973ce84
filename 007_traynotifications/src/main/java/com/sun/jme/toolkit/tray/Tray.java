package com.sun.jme.toolkit.tray;

import com.sun.jme.toolkit.deviceRegistry.api.DeviceManager;
import com.sun.jme.toolkit.deviceRegistry.api.DeviceStateManager;
import com.sun.jme.toolkit.devicedetection.api.AutomaticDeviceTypeDetector;
import com.sun.jme.toolkit.devicedetection.api.DeviceAddressManager;
import com.sun.jme.toolkit.tray.items.AddressItem;
import com.sun.jme.toolkit.traynotifications.DeviceRegistrationNotifier;

/**
 * Starts the tray: its icon with the address item, and the device notices.
 */
public class Tray {
    public static void main(String[] args) throws Exception {
        TrayIconManager trayManager = new TrayIconManager();
        AddressItem addressItem = new AddressItem();
        addressItem.setLabel("Device Addresses...");
        addressItem.setDeviceAddressManager(new DeviceAddressManager());
        addressItem.setDeviceTypeDetector(new AutomaticDeviceTypeDetector());
        addressItem.start();
        trayManager.addIconItem(addressItem);
        trayManager.start();

        DeviceRegistrationNotifier notifier = new DeviceRegistrationNotifier();
        notifier.setTrayIconManager(trayManager);
        notifier.setDeviceManager(new DeviceManager());
        notifier.setDeviceStateManager(new DeviceStateManager());
        notifier.setRegisterMessage("Device registered");
        notifier.setUnregisterMessage("Device unregistered");
        notifier.setAvailableMessage("Device available");
        notifier.setUnavailableMessage("Device unavailable");
        notifier.start();
    }
}
