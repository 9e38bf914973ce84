/*
 * Hands out ids to registered devices and keeps their registrations in a map. Registration
 * listeners are told after each register and before each unregister. The map and the id counter
 * are guarded by this object's lock. Listeners sit in a copy-on-write list, so they are called
 * outside the lock and may be added or removed during a notification.
 */
package com.sun.jme.toolkit.deviceRegistry.api;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registry of the devices: gives each registered device an id and tells the listeners.
 */
public class DeviceManager {
    private final Map<Integer, DeviceRegistration> registrations = new HashMap<Integer, DeviceRegistration>();
    private final List<DeviceRegistrationListener> listeners = new CopyOnWriteArrayList<DeviceRegistrationListener>();
    private int nextId = 1;

    public int registerDevice(DeviceRegistration registration) {
        int id;
        synchronized (this) {
            // Ids count up from 1, one per call, and that includes registrations that are later
            // removed.
            id = nextId++;
            registrations.put(id, registration);
        }
        // Listeners run after the lock is released, so one that calls back into
        // getDeviceRegistration finds the new entry.
        for (DeviceRegistrationListener listener : listeners) {
            listener.deviceRegistered(id);
        }
        return id;
    }

    public void unregisterDevice(int id) {
        for (DeviceRegistrationListener listener : listeners) {
            listener.deviceUnregistered(id);
        }
        synchronized (this) {
            registrations.remove(id);
        }
    }

    public synchronized DeviceRegistration getDeviceRegistration(int id) {
        return registrations.get(id);
    }

    public void addDeviceRegistrationListener(DeviceRegistrationListener listener) {
        listeners.add(listener);
    }

    public void removeDeviceRegistrationListener(DeviceRegistrationListener listener) {
        listeners.remove(listener);
    }
}
