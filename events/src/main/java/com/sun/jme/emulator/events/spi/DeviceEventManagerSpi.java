package com.sun.jme.emulator.events.spi;

/**
 * The emulator's device event queue.
 */
public interface DeviceEventManagerSpi {

    public void queueEvent(Object event);

    /**
     * @param timeout the deadline in milliseconds; &lt;= 0 waits without limit.
     * @return the first queued event, or <code>null</code> once the deadline has passed.
     */
    public Object dequeueEvent(long timeout);

    public void deleteEvent(Object event);
}
