/* Stand-in for the device side of the toolkit (outside code): only the members the proxy calls. */
package com.sun.jme.toolkit.device.appmanager.api;

/** Event code 513: the suite was destroyed. */
public interface AppEventListener {
    void handleAppEvent(int appId, int eventCode);
}
