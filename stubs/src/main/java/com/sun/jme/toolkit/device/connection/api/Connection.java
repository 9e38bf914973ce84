/* Stand-in for the device side of the toolkit (outside code): only the members the proxy calls. */
package com.sun.jme.toolkit.device.connection.api;

import java.net.InetAddress;

public interface Connection {
    InetAddress getDeviceHostAddress();
}
