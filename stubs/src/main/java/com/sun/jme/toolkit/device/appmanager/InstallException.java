/* Stand-in for the device side of the toolkit (outside code): only the members the proxy calls. */
package com.sun.jme.toolkit.device.appmanager;

public class InstallException extends AppManagerException {
    public InstallException(String message) {
        super(message);
    }
}
