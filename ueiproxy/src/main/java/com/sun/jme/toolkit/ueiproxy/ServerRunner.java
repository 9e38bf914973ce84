/*
 * Serves the files beside a suite file over HTTP on a free port and returns the suite's URL;
 * stopServer shuts the current server down.
 */
package com.sun.jme.toolkit.ueiproxy;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * A temporary HTTP server that serves the directory of a suite file to a device, on the local
 * address that reaches the device.
 */
public final class ServerRunner {

    private HttpServer server;

    public String startServer(String path, InetAddress deviceHostAddress) throws UeiProxyException {
        final File file = new File(path).getAbsoluteFile();
        // Connecting a datagram socket sends no packet, but it makes the system pick the local
        // address it would route to the device. The server binds that address and puts it in the
        // URL.
        try (DatagramSocket probe = new DatagramSocket()) {
            probe.connect(deviceHostAddress, 9);
            InetAddress localAddress = probe.getLocalAddress();
            // Port 0 takes any free port; a backlog of 0 uses the system default.
            server = HttpServer.create(new InetSocketAddress(localAddress, 0), 0);
            server.createContext("/", exchange -> {
                // Request paths are resolved against the suite's directory. getPath is already
                // decoded, so a request for /my%20suite.jar finds my suite.jar.
                File requested = new File(file.getParentFile(), exchange.getRequestURI().getPath());
                if (requested.isFile()) {
                    exchange.sendResponseHeaders(200, requested.length());
                    try (OutputStream out = exchange.getResponseBody()) {
                        Files.copy(requested.toPath(), out);
                    }
                } else {
                    exchange.sendResponseHeaders(404, -1);
                }
                exchange.close();
            });
            server.start();
            return "http://" + localAddress.getHostAddress() + ":" + server.getAddress().getPort()
                    + "/" + file.getName();
        } catch (IOException ex) {
            throw new UeiProxyException("Failed to start HTTP server for " + path, ex);
        }
    }

    public void stopServer() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }
}
