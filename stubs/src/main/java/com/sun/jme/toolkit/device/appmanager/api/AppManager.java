/* Stand-in for the device side of the toolkit (outside code): only the members the proxy calls. */
package com.sun.jme.toolkit.device.appmanager.api;

import com.sun.jme.toolkit.device.appmanager.AppManagerException;

/** Run flags: 1 = debug, 2 = suspend, 4 = profile. */
public interface AppManager {
    int installMIDletSuite(String url, boolean partialResolution) throws AppManagerException;

    int executeMIDletSuite(String url, boolean partialResolution, String midletName, int flags)
            throws AppManagerException;

    void runMIDletSuite(int suiteId, String midletName, int flags) throws AppManagerException;

    void runMIDletSuite(String suiteName, String midletName, int flags) throws AppManagerException;

    void removeMIDletSuite(int suiteId) throws AppManagerException;

    void removeMIDletSuite(String suiteName) throws AppManagerException;

    void launchAutotester(String url, String arguments) throws AppManagerException;

    void stopMIDletSuite(int appId, String midletName) throws AppManagerException;

    void addAppEventListener(AppEventListener listener);

    void removeAppEventListener(AppEventListener listener);
}
