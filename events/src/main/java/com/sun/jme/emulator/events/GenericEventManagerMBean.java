package com.sun.jme.emulator.events;

/**
 * Exposes event queuing as a management operation.
 */
public interface GenericEventManagerMBean {
    
    /**
     * Queue an Emulator-specific event.
     * 
     * @param event
     *            the emulator-specific event.
     */
    public void queueEvent(Object event);
}
