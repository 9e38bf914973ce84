/* Stand-in for the device side of the toolkit (outside code): only the members the proxy calls. */
package com.sun.jme.toolkit.remoting.client.api;

/**
 * Connection to the objects a device serves by id. registerCallback adds a local listener to the
 * object of that id through its method named addListenerMethodName.
 */
public interface ObjectServerConnection {
    Object findObject(Class<?> remoteInterfaceClass, String objectId) throws Exception;

    <T> void registerCallback(String localId, Class<T> listenerClass, T listener,
            String addListenerMethodName, String removeListenerMethodName) throws Exception;

    void unregisterCallback(String localId, Object listener) throws Exception;

    void addConnectionListener(ObjectServerConnectionListener listener);

    void removeConnectionListener(ObjectServerConnectionListener listener);
}
