/*
 * Stores one state per device id in a lock-guarded map, and notifies state listeners only when a
 * set actually changes the state.
 */
package com.sun.jme.toolkit.deviceRegistry.api;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps each device's state (UNAVAILABLE until set) and tells the listeners of each change.
 */
public class DeviceStateManager {
    private final Map<Integer, DeviceState> states = new HashMap<Integer, DeviceState>();
    private final List<DeviceStateListener> listeners = new CopyOnWriteArrayList<DeviceStateListener>();

    public synchronized DeviceState getDeviceState(int id) {
        DeviceState state = states.get(id);
        // An id with no entry, whether never set or never registered, reads as UNAVAILABLE.
        return state == null ? DeviceState.UNAVAILABLE : state;
    }

    public void setDeviceState(int id, DeviceState newState) {
        DeviceState oldState;
        synchronized (this) {
            // The read and the write share one lock hold, so the reported old state is the one
            // replaced. Setting AVAILABLE twice on a new id notifies once, UNAVAILABLE to
            // AVAILABLE.
            oldState = getDeviceState(id);
            states.put(id, newState);
        }
        if (oldState != newState) {
            for (DeviceStateListener listener : listeners) {
                listener.stateChanged(id, oldState, newState);
            }
        }
    }

    public void addDeviceStateListener(DeviceStateListener listener) {
        listeners.add(listener);
    }

    public void removeDeviceStateListener(DeviceStateListener listener) {
        listeners.remove(listener);
    }
}
