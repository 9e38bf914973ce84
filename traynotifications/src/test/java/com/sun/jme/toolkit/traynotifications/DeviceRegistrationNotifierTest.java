/*
 * Checks which registry and state events the notifier turns into tray messages, each prefixed by
 * the device name, and that stop ends them.
 */
package com.sun.jme.toolkit.traynotifications;

import static org.junit.Assert.assertEquals;

import com.sun.jme.toolkit.deviceRegistry.api.DeviceManager;
import com.sun.jme.toolkit.deviceRegistry.api.DeviceRegistration;
import com.sun.jme.toolkit.deviceRegistry.api.DeviceState;
import com.sun.jme.toolkit.deviceRegistry.api.DeviceStateManager;
import com.sun.jme.toolkit.tray.TrayIconManager;
import com.sun.jme.toolkit.tray.TrayMessages;

import java.util.List;

import org.junit.Test;

public class DeviceRegistrationNotifierTest {
    @Test
    public void registrationAndAvailabilityGiveTrayMessages() {
        List<String> messages = TrayMessages.collect();
        DeviceManager devices = new DeviceManager();
        DeviceStateManager states = new DeviceStateManager();
        DeviceRegistrationNotifier notifier = new DeviceRegistrationNotifier();
        notifier.setTrayIconManager(new TrayIconManager());
        notifier.setDeviceManager(devices);
        notifier.setDeviceStateManager(states);
        notifier.setRegisterMessage("registered");
        notifier.setUnregisterMessage("unregistered");
        notifier.setAvailableMessage("available");
        notifier.setUnavailableMessage("unavailable");
        notifier.start();

        // A new id reads as UNAVAILABLE, so setting AVAILABLE is a change and gives the available
        // notice.
        int id = devices.registerDevice(new DeviceRegistration("Phone"));
        states.setDeviceState(id, DeviceState.AVAILABLE);
        // CONNECTED still counts as available, and the expected list holds no notice for this
        // change.
        states.setDeviceState(id, DeviceState.CONNECTED);
        states.setDeviceState(id, DeviceState.UNAVAILABLE);
        devices.unregisterDevice(id);
        notifier.stop();
        // This device is registered after stop, so the absence of Other from the list checks that
        // stop ends the notices.
        devices.registerDevice(new DeviceRegistration("Other"));

        assertEquals("[Phone: registered, Phone: available, Phone: unavailable, Phone: unregistered]",
                messages.toString());
    }
}
