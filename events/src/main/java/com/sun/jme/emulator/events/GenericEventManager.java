package com.sun.jme.emulator.events;

import com.sun.jme.emulator.events.spi.DeviceEventManagerSpi;
import com.sun.kvem.Lime;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Events pass through a growable circular buffer. Listeners see each event before it is queued,
 * and setLime must be called before queueEvent.
 */
public class GenericEventManager implements DeviceEventManagerSpi, GenericEventManagerMBean {
    /**
     * The {@link Lime} instance to which this event manager is connected.
     */
    protected Lime lime;
    /**
     * Event queue.
     */
    private Queue queue = new Queue();
    /**
     * List of queue listeners.
     */
    private List<GenericEventManagerListener> listenerList = new ArrayList<GenericEventManagerListener>();
    /**
     * log4j facility.
     */
    protected static final Logger LOGGER = Logger.getLogger(GenericEventManager.class);

    /**
     * This class is a simple event queue.
     */
    private static class Queue {
        /**
         * The next event is read at start and the next one is written at end. start equals end
         * both when empty and when full, so count tells them apart.
         */
        int start = 0;
        int end = 0;
        int count = 0;
        Object[] buffer = new Object[4];

        /**
         * Queue event.
         */
        synchronized void queue(Object event) {
            // When full, the contents are copied in order into a buffer twice the size. Example:
            // length 4, start 2 copies slots 2,3 then 0,1 to 0..3 of an 8-slot array, so end
            // becomes 4.
            if (count == buffer.length) {
                Object[] tmp = new Object[2 * buffer.length];
                System.arraycopy(buffer, start, tmp, 0, buffer.length -
                        start);
                System.arraycopy(buffer, 0, tmp, buffer.length - start, start);
                start = 0;
                end = buffer.length;
                buffer = tmp;
            }
            buffer[end] = event;
            end = (end + 1) % buffer.length;
            count++;

            notifyAll();
        }

        /**
         * Dequeue the first element of this queue.
         *
         * @param timeout the timeout for this queue.
         * @param remove whether the element is removed from the queue.
         * @return the first element of this queue, <code>null</code> if the queue
         *         is empty.
         */
        synchronized Object dequeue(long timeout, boolean remove) {
            // timeout is an absolute deadline in milliseconds, not a duration. The local start
            // shadows the field, which is read as this.start.
            long start = System.currentTimeMillis();

            if (timeout <= 0) {
                // no timeout: wait indefinitely
                timeout = Long.MAX_VALUE;
            }

            // wait for something to appear in the queue
            while (count == 0 && (start < timeout)) {
                try {
                    // This is always positive because of the loop condition. An interrupt just
                    // rechecks the deadline and waits again.
                    wait(timeout - start);
                } catch (InterruptedException ex) {
                }

                // look for the new time
                start = System.currentTimeMillis();
            }

            // still empty?
            if (count == 0) {
                // yes
                return null;
            }

            Object event = buffer[this.start];
            // With remove false, the head is returned and stays queued.
            if (remove) {
                buffer[this.start] = null;
                this.start = (this.start + 1) % buffer.length;
                count--;
            }
            return event;
        }

        /**
         * Delete an event from the queue.
         *
         * @param event the event to remove.
         */
        synchronized void delete(Object event) {
            // walk over count elements, since start == end when the buffer is full
            for (int i = start, n = 0; n < count; i = (i + 1) % buffer.length, n++) {
                if (buffer[i].equals(event)) {
                    // end steps back one slot, and every later element shifts left one slot to
                    // close the gap.
                    end = (end + buffer.length - 1) % buffer.length;
                    for (; i != end; i = (i + 1) % buffer.length) {
                        buffer[i] = buffer[(i + 1) % buffer.length];
                    }
                    buffer[i] = null;
                    count--;
                    break;
                }
            }
        }
    }

    /**
     * Add a queue listener to this generic event manager.
     *
     * @param listener the queue listener.
     */
    public void addListener(GenericEventManagerListener listener) {
        listenerList.add(listener);
    }

    /**
     * Remove a queue listener from this generic event manager.
     *
     * @param listener the queue listener.
     */
    public void removeListener(GenericEventManagerListener listener) {
        listenerList.remove(listener);
    }

    /** sets the Lime instance */
    public void setLime(Lime lime) {
        this.lime = lime;
    }

    // DeviceEventManagerSpi methods

    /**
     * queue an Emulator-specific event
     */
    public void queueEvent(Object event) {
        // notify listeners
        for (int i = 0; i < listenerList.size(); i++) {
            // Listeners run on the caller's thread before the event is queued.
            listenerList.get(i).queueEvent(event);
        }

        // add the event to the queue
        queue.queue(event);

        if (LOGGER.isTraceEnabled()) {
            LOGGER.trace("Queuing event " + event);
        }

        // lime must be set by now, or this dereference fails.
        lime.incrementEventCount();
    }

    /**
     * Dequeue the first element of the queue and blocks if it is empty.
     *
     * @param timeout the timeout value for the dequeue operation. If timeout &lt;=
     *          0, wait until eternity.
     * @return the queue's first element, <code>null</code> if the timeout value
     *         has elapsed.
     */
    public Object dequeueEvent(long timeout) {
        Object event = queue.dequeue(timeout, true);
        if (event != null) {
            if (LOGGER.isTraceEnabled()) {
                LOGGER.trace("Dequeued event " + event);
            }
        }
        return event;
    }

    /**
     * Delete a specific element from the Queue
     *
     * @param event the event to delete from the queue.
     */
    public void deleteEvent(Object event) {
        queue.delete(event);
    }

    /**
     * Take the pending event out of the queue.
     *
     * @param forever whether the operation should block or not.
     * @param waitFor the time to wait before the operation returns. This parameter is used only
     *            if <code>forever</code> is <code>false</code>.
     */
    protected int[] takeEvent(boolean forever, long waitFor) {
        if (LOGGER.isTraceEnabled()) {
            LOGGER.trace("Get Event: forever = " + forever + ", waitFor = " + waitFor);
        }
        // compute timeout value
        long t = System.currentTimeMillis();
        // Example: t=1000, waitFor=50 gives a deadline of 1050.
        long timeout = t + waitFor;
        // A deadline of 0 makes dequeue wait without limit. A deadline of now, also reached with
        // waitFor 0, returns at once when empty.
        if (forever) {
            // will disable the timeout
            timeout = 0;
        } else if (waitFor < 0) {
            // poll
            timeout = t;
        }

        // Queued events must be int arrays here, or the cast fails.
        int[] event = (int[]) dequeueEvent(timeout);
        if (event != null && LOGGER.isTraceEnabled()) {
            for (int i = 0; i < event.length; i++) {
                LOGGER.trace(event[i]);
            }
        }

        return event;
    }

}
