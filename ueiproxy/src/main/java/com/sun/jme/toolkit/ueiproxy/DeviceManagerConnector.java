/*
 * Links the proxy to one device manager and one state manager. Each added DeviceManagerListener
 * gets its own Forwarder, registered with both managers, which relays registrations,
 * unregistrations and state changes. The forwarders map keeps that pairing so the listener can
 * later be detached. Both managers must be set before any listener is added. getRegisteredDeviceId
 * checks ids against the registry.
 */
package com.sun.jme.toolkit.ueiproxy;

import com.sun.jme.toolkit.deviceRegistry.api.DeviceManager;
import com.sun.jme.toolkit.deviceRegistry.api.DeviceRegistrationListener;
import com.sun.jme.toolkit.deviceRegistry.api.DeviceState;
import com.sun.jme.toolkit.deviceRegistry.api.DeviceStateListener;
import com.sun.jme.toolkit.deviceRegistry.api.DeviceStateManager;
import com.sun.jme.toolkit.deviceadapter.api.DeviceAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Joins the proxy to the device registry: passes its registration and state events on to
 * DeviceManagerListeners and gives the adapter that connects the devices.
 */
public class DeviceManagerConnector {

    private DeviceManager deviceManager;
    private DeviceStateManager deviceStateManager;
    private DeviceAdapter deviceAdapter;
    /**
     * Keyed by the caller's listener; read and written only under this object's lock in the add
     * and remove methods.
     */
    private final Map<DeviceManagerListener, Forwarder> forwarders =
            new HashMap<DeviceManagerListener, Forwarder>();

    public void setDeviceManager(DeviceManager deviceManager) {
        this.deviceManager = deviceManager;
    }

    public void setDeviceStateManager(DeviceStateManager deviceStateManager) {
        this.deviceStateManager = deviceStateManager;
    }

    public void setDeviceAdapter(DeviceAdapter deviceAdapter) {
        this.deviceAdapter = deviceAdapter;
    }

    public DeviceStateManager getDeviceStateManager() {
        return deviceStateManager;
    }

    /**
     * The id is not used: every device shares the one adapter set here.
     */
    public DeviceAdapter getDeviceAdapter(int deviceId) {
        return deviceAdapter;
    }

    /**
     * The device is named by its registry id.
     */
    public int getRegisteredDeviceId(String portOrDeviceId) throws UeiProxyException {
        try {
            // Only a decimal id is accepted. For example, "3" with device 3 registered returns 3,
            // while "COM1", or an unregistered "7", falls through to the exception below.
            int deviceId = Integer.parseInt(portOrDeviceId);
            if (deviceManager.getDeviceRegistration(deviceId) != null) {
                return deviceId;
            }
        } catch (NumberFormatException ex) {
            // not an id
        }
        throw new UeiProxyException("No registered device " + portOrDeviceId + "!");
    }

    public synchronized void addDeviceManagerListener(DeviceManagerListener listener) {
        Forwarder forwarder = new Forwarder(listener);
        forwarders.put(listener, forwarder);
        deviceManager.addDeviceRegistrationListener(forwarder);
        deviceStateManager.addDeviceStateListener(forwarder);
    }

    public synchronized void removeDeviceManagerListener(DeviceManagerListener listener) {
        // A listener that was never added, or was already removed, finds no forwarder and is
        // ignored.
        Forwarder forwarder = forwarders.remove(listener);
        if (forwarder != null) {
            deviceManager.removeDeviceRegistrationListener(forwarder);
            deviceStateManager.removeDeviceStateListener(forwarder);
        }
    }

    /**
     * Adapts the registry's two listener interfaces to the single DeviceManagerListener, passing
     * stateChanged on as deviceStateChanged.
     */
    private static class Forwarder implements DeviceRegistrationListener, DeviceStateListener {
        private final DeviceManagerListener listener;

        Forwarder(DeviceManagerListener listener) {
            this.listener = listener;
        }

        public void deviceRegistered(int id) {
            listener.deviceRegistered(id);
        }

        public void deviceUnregistered(int id) {
            listener.deviceUnregistered(id);
        }

        public void stateChanged(int id, DeviceState oldState, DeviceState newState) {
            listener.deviceStateChanged(id, oldState, newState);
        }
    }
}
