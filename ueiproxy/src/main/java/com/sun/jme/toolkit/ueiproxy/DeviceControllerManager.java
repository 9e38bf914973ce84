/*
 * Keeps at most one DeviceController per device id, creating each on demand after connecting the
 * device through its DeviceAdapter and opening an object-server connection. The manager listens to
 * the device manager and forwards unregistration and loss of connection to the matching
 * controller. It also listens to each controller, so a stopped controller is removed from the map.
 * start subscribes to the device manager; stop unsubscribes, blocks further creation and stops
 * every current controller. Both setters must be called before start or any lookup.
 */
package com.sun.jme.toolkit.ueiproxy;

import com.sun.jme.toolkit.deviceRegistry.api.DeviceState;
import com.sun.jme.toolkit.deviceadapter.api.DeviceAdapter;
import com.sun.jme.toolkit.remoting.client.api.DeviceConnectionManager;
import com.sun.jme.toolkit.remoting.client.api.ObjectServerConnection;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public final class DeviceControllerManager
        implements DeviceManagerListener, DeviceControllerListener {

    private static final Logger LOGGER = Logger.getLogger(DeviceControllerManager.class);

    /**
     * Entries are added only in the synchronized creation method and removed only in
     * controllerStopped.
     */
    private final Map<Integer, DeviceController> deviceControllers =
            new HashMap<Integer, DeviceController>();
    private DeviceManagerConnector deviceManagerConnector;
    private DeviceConnectionManager deviceConnectionFactory;
    /**
     * Once set by stop it is never cleared, so this manager cannot create controllers again.
     */
    private boolean stopping;

    public void setDeviceManagerConnector(DeviceManagerConnector deviceManagerConnector) {
        this.deviceManagerConnector = deviceManagerConnector;
    }
    
    public void setDeviceConnectionFactory(DeviceConnectionManager deviceConnectionFactory) {
        this.deviceConnectionFactory = deviceConnectionFactory;
    }
    
    public void start() throws UeiProxyException {
        deviceManagerConnector.addDeviceManagerListener(this);
    }

    public void stop() {
        deviceManagerConnector.removeDeviceManagerListener(this);
        DeviceController[] allControllers;
        synchronized (this) {
            // The snapshot is needed because each controller's stop calls back into
            // controllerStopped, which removes entries from the map.
            allControllers = getCurrentControllers();
            stopping = true;
        }
        for (DeviceController deviceController : allControllers) {
            deviceController.stop();
        }
    }

    public DeviceController getOrCreateDeviceController(
            String portOrDeviceId, String[] deviceProperties)
            throws UeiProxyException {
        // The connector maps the port or id string to a registered numeric device id.
        return getOrCreateDeviceController(deviceManagerConnector.getRegisteredDeviceId(portOrDeviceId),
                deviceProperties);
    }

    public DeviceController getOrCreateDeviceController(int deviceId, String[] deviceProperties)
            throws UeiProxyException {
        // A fast path under the lock returns an existing controller without connecting the device
        // again.
        synchronized (this) {
            // First check if there is no controller
            // for the given device already
            DeviceController existingDeviceController = deviceControllers.get(deviceId);
            if (existingDeviceController != null) {
                LOGGER.debug("Returning an existing device controller for device " + deviceId);
                return existingDeviceController;
            }
        }
        // NOTE: connectDevice may take long time, but it's not called within a lock
        connectDevice(deviceId, deviceProperties);
        // Another thread may have already created controller at this point
        return getOrCreateDeviceController(deviceId);
    }
    
    /**
     * Creates a controller only if the device is reported connected and the manager is not
     * stopping. The check, the creation and the map insertion happen under one lock, so two
     * callers cannot create duplicates.
     */
    public synchronized DeviceController getOrCreateDeviceController(int deviceId)
            throws UeiProxyException {
        // First check if there is no controller for the given existing device
        DeviceController existingDeviceController = deviceControllers.get(deviceId);
        if (existingDeviceController != null) {
            LOGGER.debug("Returning an existing device controller for device " + deviceId);
            return existingDeviceController;
        }
        
        // If not, first verify if the given device is connected
        // before creating and registering a new device controller!
        verifyDeviceConnected(deviceId);
        // Additionally verify if we are not stopping
        verifyNotStopping();
        
        ObjectServerConnection devObjServerConnection;
        try {
            devObjServerConnection = deviceConnectionFactory.openDeviceConnection(deviceId);
        } catch (Exception ex) {
            throw new UeiProxyException("Failed to open device connection to device " + deviceId + "!", ex);
        }
        DeviceController deviceController = new DeviceController(deviceId, devObjServerConnection);
        deviceControllers.put(deviceId, deviceController);
        // Registering as a listener lets controllerStopped remove this entry when the controller
        // stops, including after a disconnect.
        deviceController.addListener(this);
        return deviceController;
    }

    /**
     * Nothing to do here: a disconnected controller stops itself, and removal happens in
     * controllerStopped.
     */
    public void deviceDisconnected(DeviceController deviceController) {
    }

    public synchronized void controllerStopped(DeviceController deviceController) {
        deviceControllers.remove(deviceController.getDeviceId());
        LOGGER.debug("Controller for device " + deviceController.getDeviceId()
                + " removed from the list");
    }

    private void connectDevice(int deviceId, String[] deviceProperties) throws UeiProxyException {
        // Only exceptions from connect are wrapped here; getDeviceAdapter is called outside the
        // try block.
        DeviceAdapter deviceAdapterStub = deviceManagerConnector.getDeviceAdapter(deviceId);
        try {
            deviceAdapterStub.connect(deviceId, deviceProperties);
        } catch (Exception ex) {
            throw new UeiProxyException("Failed to connect to device " + deviceId + "!", ex);
        }
    }

    private void verifyDeviceConnected(int deviceId) throws UeiProxyException {
        if (!deviceManagerConnector.getDeviceStateManager()
                .getDeviceState(deviceId).isConnected()) {
            throw new UeiProxyException("Device " + deviceId + " is not connected!");
        }
    }

    private void verifyNotStopping() throws UeiProxyException {
        if (stopping) {
            throw new UeiProxyException("Stopping in progress!");
        }
    }

    private DeviceController[] getCurrentControllers() {
        return deviceControllers.values().toArray(new DeviceController[deviceControllers.size()]);
    }

    public void deviceRegistered(int deviceId) {
    }

    public void deviceUnregistered(int deviceId) {
        notifyDeviceDisconnected(deviceId);
    }

    public void deviceStateChanged(int deviceId, DeviceState oldDeviceState, DeviceState newDeviceState) {
        // Any transition to a state that is not connected is treated as a disconnect, whatever the
        // old state was.
        if (!newDeviceState.isConnected()) {
            notifyDeviceDisconnected(deviceId);
        }
    }

    public void managerDisconnected() {
    }

    private void notifyDeviceDisconnected(int deviceId) {
        DeviceController controller;
        // The lookup is locked, but the notification runs outside the lock, because it reaches
        // task listeners and finally controllerStopped.
        synchronized (this) {
            controller = deviceControllers.get(deviceId);
        }
        if (controller != null) {
            controller.notifyDeviceDisconnected();
        }
    }
}
