/* Stand-in for the device side of the toolkit (outside code): only the members the proxy calls. */
package com.sun.jme.toolkit.remoting.client.api;

public interface ObjectServerConnectionListener {
    void openFailed();

    void connectionLost();
}
