/*
 * GenericEventManager calls each registered listener with every event just before queuing it.
 */
package com.sun.jme.emulator.events;

public interface GenericEventManagerListener {
    public void queueEvent(Object gEvent);
}
