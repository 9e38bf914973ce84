package com.sun.jme.toolkit.traynotifications;

import static org.junit.Assert.assertEquals;

import com.sun.jme.toolkit.deviceRegistry.api.DeviceManager;
import com.sun.jme.toolkit.deviceRegistry.api.DeviceRegistration;
import com.sun.jme.toolkit.deviceRegistry.api.DeviceState;
import com.sun.jme.toolkit.deviceRegistry.api.DeviceStateManager;
import com.sun.jme.toolkit.tray.TrayIconManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

public class DeviceRegistrationNotifierTest {
    @Test
    public void registrationAndAvailabilityGiveTrayMessages() {
        final List<String> messages = new ArrayList<String>();
        Logger.getLogger(TrayIconManager.class).addAppender(new AppenderSkeleton() {
            protected void append(LoggingEvent event) {
                messages.add(event.getRenderedMessage());
            }

            public void close() {
            }

            public boolean requiresLayout() {
                return false;
            }
        });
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

        int id = devices.registerDevice(new DeviceRegistration("Phone"));
        states.setDeviceState(id, DeviceState.AVAILABLE);
        states.setDeviceState(id, DeviceState.CONNECTED);
        states.setDeviceState(id, DeviceState.UNAVAILABLE);
        devices.unregisterDevice(id);
        notifier.stop();
        devices.registerDevice(new DeviceRegistration("Other"));

        assertEquals("[Phone: registered, Phone: available, Phone: unavailable, Phone: unregistered]",
                messages.toString());
    }
}
