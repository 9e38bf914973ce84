/* Stand-in for the device side of the toolkit (outside code): only the members the proxy calls. */
package com.sun.jme.toolkit.device.appmanager;

public class AppManagerException extends Exception {
    public AppManagerException(String message) {
        super(message);
    }
}
