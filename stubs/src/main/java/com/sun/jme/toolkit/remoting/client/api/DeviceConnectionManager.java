/* Stand-in for the device side of the toolkit (outside code): only the members the proxy calls. */
package com.sun.jme.toolkit.remoting.client.api;

import java.io.IOException;

public interface DeviceConnectionManager {
    ObjectServerConnection openDeviceConnection(int deviceId) throws IOException;
}
