/*
 * Builds the tray program from three parts. First, a tray icon manager holding an address item.
 * Second, a device manager and a state manager, watched by a notifier that turns their events into
 * tray messages. Third, a listener that mirrors the address manager's addresses into device
 * registrations. Each newly added address is registered under its string form and set AVAILABLE;
 * on removal it is set UNAVAILABLE and then unregistered. The tray manager is started last, after
 * all the wiring.
 */
package com.sun.jme.toolkit.tray;

import com.sun.jme.toolkit.deviceRegistry.api.DeviceManager;
import com.sun.jme.toolkit.deviceRegistry.api.DeviceRegistration;
import com.sun.jme.toolkit.deviceRegistry.api.DeviceState;
import com.sun.jme.toolkit.deviceRegistry.api.DeviceStateManager;
import com.sun.jme.toolkit.devicedetection.api.AutomaticDeviceTypeDetector;
import com.sun.jme.toolkit.devicedetection.api.DeviceAddress;
import com.sun.jme.toolkit.devicedetection.api.DeviceAddressListener;
import com.sun.jme.toolkit.devicedetection.api.DeviceAddressManager;
import com.sun.jme.toolkit.tray.items.AddressItem;
import com.sun.jme.toolkit.traynotifications.DeviceRegistrationNotifier;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts the tray: its icon with the address item, and the device notices. A device on each
 * address kept by the address manager is registered under that address and is available until
 * the address is removed.
 */
public class Tray {
    public static void main(String[] args) throws Exception {
        TrayIconManager trayManager = new TrayIconManager();
        DeviceAddressManager addressManager = new DeviceAddressManager();
        AddressItem addressItem = new AddressItem();
        addressItem.setLabel("Device Addresses...");
        addressItem.setDeviceAddressManager(addressManager);
        addressItem.setDeviceTypeDetector(new AutomaticDeviceTypeDetector());
        addressItem.start();
        trayManager.addIconItem(addressItem);

        final DeviceManager devices = new DeviceManager();
        final DeviceStateManager states = new DeviceStateManager();
        DeviceRegistrationNotifier notifier = new DeviceRegistrationNotifier();
        notifier.setTrayIconManager(trayManager);
        notifier.setDeviceManager(devices);
        notifier.setDeviceStateManager(states);
        notifier.setRegisterMessage("Device registered");
        notifier.setUnregisterMessage("Device unregistered");
        notifier.setAvailableMessage("Device available");
        notifier.setUnavailableMessage("Device unavailable");
        notifier.start();

        // Used only by the address listener below; maps each address to the id it was registered
        // under.
        final Map<DeviceAddress, Integer> ids = new HashMap<DeviceAddress, Integer>();
        addressManager.addDeviceAddressListener(new DeviceAddressListener() {
            public void deviceAddressAdded(DeviceAddress address, int source) {
                // An address that is already mapped is skipped, so adding it again gives no second
                // registration or notice.
                if (!ids.containsKey(address)) {
                    int id = devices.registerDevice(new DeviceRegistration(address.toString()));
                    ids.put(address, id);
                    states.setDeviceState(id, DeviceState.AVAILABLE);
                }
            }

            public void deviceAddressRemoved(DeviceAddress address, int source) {
                int id = ids.remove(address);
                // The state goes to UNAVAILABLE before unregistering, so the notices come as
                // unavailable then unregistered while the registration is still readable.
                states.setDeviceState(id, DeviceState.UNAVAILABLE);
                devices.unregisterDevice(id);
            }
        });
        trayManager.start();
    }
}
