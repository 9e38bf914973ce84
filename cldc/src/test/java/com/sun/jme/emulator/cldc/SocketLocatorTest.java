/*
 * Checks on loopback that a port held by a bound socket reads as busy, and that findFreePort,
 * asked from that port, returns a higher port that another socket can bind.
 */
package com.sun.jme.emulator.cldc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.Test;

public class SocketLocatorTest {

    @Test
    public void skipsABusyPortAndReturnsAFreeOne() throws Exception {
        SocketLocator locator = new SocketLocator();
        try (ServerSocket busy = new ServerSocket()) {
            // Port 0 lets the system pick any free port, so the check never collides with a fixed
            // number.
            busy.bind(new InetSocketAddress("127.0.0.1", 0));
            int port = busy.getLocalPort();
            assertFalse(locator.isPortAvailable(port));
            int free = locator.findFreePort(port);
            assertTrue(free > port);
            try (ServerSocket s = new ServerSocket()) {
                s.bind(new InetSocketAddress("127.0.0.1", free));
            }
        }
    }
}
