/* Stand-in for the device side of the toolkit (outside code): only the members the proxy calls. */
package com.sun.jme.toolkit.device.cdcappmanager.api;

public interface CdcAppManager {
    void addCdcAppEventListener(CdcAppEventListener listener);

    void removeCdcAppEventListener(CdcAppEventListener listener);
}
