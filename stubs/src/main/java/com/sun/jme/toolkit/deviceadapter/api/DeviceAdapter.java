/* Stand-in for the device side of the toolkit (outside code): only the members the proxy calls. */
package com.sun.jme.toolkit.deviceadapter.api;

import java.io.IOException;

public interface DeviceAdapter {
    void connect(int deviceId, String[] deviceProperties) throws IOException;
}
