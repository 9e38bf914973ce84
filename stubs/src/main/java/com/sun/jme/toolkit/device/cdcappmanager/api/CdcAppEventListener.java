/* Stand-in for the device side of the toolkit (outside code): only the members the proxy calls. */
package com.sun.jme.toolkit.device.cdcappmanager.api;

/** Told the id of each application that ended. */
public interface CdcAppEventListener {
    void handleCdcAppEvent(String appId);
}
