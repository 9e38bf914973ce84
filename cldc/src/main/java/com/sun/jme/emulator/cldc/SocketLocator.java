/*
 * Finds a local TCP port that can be bound, by trying to bind a throwaway server socket to each
 * candidate port in turn.
 */
package com.sun.jme.emulator.cldc;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.apache.log4j.Logger;

public class SocketLocator {

    private final static Logger logger = Logger.getLogger(SocketLocator.class);

    public boolean isPortAvailable(int port) {
        // The try-with-resources closes the socket before returning, so the probed port is
        // released for the caller to bind.
        try (ServerSocket server = new ServerSocket()) {
            // With address reuse off, a port still held in TIME_WAIT counts as taken.
            server.setReuseAddress(false);
            server.bind(new InetSocketAddress("127.0.0.1", port));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Scans upward one port at a time, so a start of 8000 with 8000 busy yields 8001 if that port
     * binds.
     */
    public int findFreePort(int searchStartingAt) {
        int p = searchStartingAt;
        while (!isPortAvailable(p)) p++;
        logger.debug("Found free port " + p + " (searched from" + searchStartingAt + ")");
        return p;
    }

}
