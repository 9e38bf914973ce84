package com.sun.kvem;

/**
 * The emulator's core: the lock that guards its windows and the count of queued events.
 */
public class Lime {
    private final Object lock = new Object();
    private int eventCount;

    public Object getLock() {
        return lock;
    }

    /**
     * Counts one more queued event and wakes the threads that wait on the lock.
     */
    public void incrementEventCount() {
        synchronized (lock) {
            eventCount++;
            lock.notifyAll();
        }
    }
}
