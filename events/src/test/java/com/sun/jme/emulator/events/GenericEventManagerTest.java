/*
 * Drives the generic event manager through queueing, dequeueing, deleting and timed takes, while a
 * listener records each event handed to queueEvent.
 */
package com.sun.jme.emulator.events;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.kvem.Lime;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class GenericEventManagerTest {

    @Test
    public void eventsQueueInOrderAndCanBeDeleted() {
        GenericEventManager manager = new GenericEventManager();
        manager.setLime(new Lime());
        final List<Object> seen = new ArrayList<Object>();
        manager.addListener(new GenericEventManagerListener() {
            public void queueEvent(Object event) {
                seen.add(event);
            }
        });
        // Six events grow the four-slot buffer after the head has moved.
        manager.queueEvent("x");
        assertEquals("x", manager.dequeueEvent(0));
        for (int i = 1; i <= 6; i++) {
            manager.queueEvent(new int[] {i});
        }
        // Seven: the string queued first and the six arrays, so the listener is told of every
        // queued event, including the one already dequeued.
        assertEquals(7, seen.size());
        // seen.get(3) is the array holding 3, the very object that was queued, so the takes below
        // expect 1, 2, 4, 5 and 6.
        manager.deleteEvent(seen.get(3));
        for (int i : new int[] {1, 2, 4, 5, 6}) {
            assertArrayEquals(new int[] {i}, manager.takeEvent(false, 0));
        }
        // Once the queue is drained, both a 50 ms take and one with -1 return null rather than
        // waiting forever.
        assertNull(manager.takeEvent(false, 50));
        assertNull(manager.takeEvent(false, -1));
    }
}
