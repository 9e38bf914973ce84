/*
 * Shows tray pop-up messages when devices are registered, unregistered or change availability.
 * Setters supply the tray, device and device-state managers plus four message texts. start
 * subscribes one inner listener to both managers, and stop removes it. Each event looks up the
 * device name by id and passes it, with the matching text, to the tray manager.
 */
package com.sun.jme.toolkit.traynotifications;

import com.sun.jme.toolkit.deviceRegistry.api.DeviceManager;
import com.sun.jme.toolkit.deviceRegistry.api.DeviceRegistrationListener;
import com.sun.jme.toolkit.deviceRegistry.api.DeviceState;
import com.sun.jme.toolkit.deviceRegistry.api.DeviceStateListener;
import com.sun.jme.toolkit.deviceRegistry.api.DeviceStateManager;
import com.sun.jme.toolkit.tray.TrayIconManager;

public class DeviceRegistrationNotifier  {
    private String msgAvailable;
    private String msgUnavailable;
    private String msgRegistered;
    private String msgUnregistered;
    
    private TrayIconManager trayManager;
    private DeviceManager deviceManager;
    private DeviceStateManager deviceStateManager; 
    
    /**
     * One instance serves both listener interfaces, so stop removes exactly the object that start
     * added.
     */
    private NotificationListener listener = new NotificationListener();

    
    
    public void setTrayIconManager (TrayIconManager trayManager) {
        this.trayManager = trayManager;
    }
    
    public void setDeviceManager (DeviceManager deviceManager) {
        this.deviceManager = deviceManager;
    }
    
    public void setDeviceStateManager (DeviceStateManager deviceStateManager) {
        this.deviceStateManager = deviceStateManager;
    }
    
    public void setRegisterMessage (String msgRegistered) {
        this.msgRegistered = msgRegistered;
    }
    
    public void setUnregisterMessage (String msgUnregistered) {
        this.msgUnregistered = msgUnregistered;
    }
    
    public void setUnavailableMessage (String msgUnavailable) {
        this.msgUnavailable = msgUnavailable;
    }

    public void setAvailableMessage (String msgAvailable) {
        this.msgAvailable =  msgAvailable;
    }    
    
    /**
     * The three manager setters must be called first, because a null manager here throws
     * NullPointerException.
     */
    public void start() {
        deviceManager.addDeviceRegistrationListener(listener);
        deviceStateManager.addDeviceStateListener(listener);
    }
    
    public void stop() {
        deviceManager.removeDeviceRegistrationListener(listener);
        deviceStateManager.removeDeviceStateListener(listener);   
    }

    private class NotificationListener 
    implements DeviceRegistrationListener, DeviceStateListener {

        /**
         * Compares availability before and after: false to true gives the available text, and true
         * to false gives the unavailable text. No change in either direction, such as available
         * both times, gives null.
         */
        private String getDeviceStateNotificationMessage(DeviceState oldState, DeviceState newState) {
            if(!oldState.isAvailable() && newState.isAvailable()) return msgAvailable;
            if(oldState.isAvailable() && !newState.isAvailable()) return msgUnavailable;
            return null;
        }

        /**
         * The registration for id is looked up when the event arrives, to get the name shown with
         * the registered text.
         */
        public void deviceRegistered (int id) {
        	trayManager.showMessage(
                deviceManager.getDeviceRegistration(id).getName(), 
                msgRegistered);
        }

        public void deviceUnregistered (int id) {
        	trayManager.showMessage (
                deviceManager.getDeviceRegistration(id).getName(), 
                msgUnregistered);
        }

        public void stateChanged (final int id, DeviceState oldState, 
                final DeviceState newState) {
            // Null means availability did not change, so other state changes produce no tray
            // message.
            String deviceStateNotificationMessage = getDeviceStateNotificationMessage(oldState, newState);
            if(deviceStateNotificationMessage != null){
	            trayManager.showMessage (
                    deviceManager.getDeviceRegistration(id).getName(), 
                    deviceStateNotificationMessage);
            }
        }
    }
    
}
