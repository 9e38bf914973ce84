/* Stand-in for the device side of the toolkit (outside code): only the members the proxy calls. */
package com.sun.jme.toolkit.device.debugging.api;

public interface Debugging {
    int getJdwpPortNumber();
}
