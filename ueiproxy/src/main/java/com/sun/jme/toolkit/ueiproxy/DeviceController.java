/*
 * Wraps one device's remote object-server connection: it looks up remote service objects,
 * registers callbacks, and mirrors the device's stdout and stderr onto the local System streams.
 * Output display is reference-counted through showDeviceOutput and hideDeviceOutput, so several
 * tasks can share it. Listeners are told first of disconnection and then of the stop, which
 * disconnection always triggers. Each notification is sent at most once, from a listener snapshot
 * taken under the lock, with the callbacks made outside it, so listeners may remove themselves
 * while being called.
 */
package com.sun.jme.toolkit.ueiproxy;

import com.sun.jme.toolkit.device.connection.api.Connection;
import com.sun.jme.toolkit.device.debugging.api.Debugging;
import com.sun.jme.toolkit.device.outputredirect.api.OutputRedirection;
import com.sun.jme.toolkit.remoting.client.api.ObjectServerConnection;
import com.sun.jme.toolkit.remoting.client.api.ObjectServerConnectionListener;

import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

public final class DeviceController implements ObjectServerConnectionListener {

    private static final Logger LOGGER = Logger.getLogger(DeviceController.class);

    private final int deviceId;
    private final ObjectServerConnection devObjServerConnection;
    /**
     * Either stream is null when the device reports port -1 or when the output-redirection lookup
     * failed.
     */
    private final DeviceOutput stdoutDeviceOutput, stderrDeviceOutput;
    private final Set<DeviceControllerListener> listeners = new HashSet<DeviceControllerListener>();
    /**
     * Counts showDeviceOutput calls not yet matched by hideDeviceOutput; the streams are connected
     * while it is above zero.
     */
    private int showOutputCounter;
    private boolean deviceDisconnected;
    private boolean stopped;

    protected DeviceController(int deviceId, ObjectServerConnection devObjServerConnection) {
        this.deviceId = deviceId;
        this.devObjServerConnection = devObjServerConnection;
        DeviceOutput outputForStdout = null, outputForStderr = null;
        // Output redirection failures are logged and not thrown, so a controller is still created
        // for devices without redirected output.
        try {
            OutputRedirection outputRedirection =
                    getObjectFromDevice(OutputRedirection.class, "OutputRedirection");
            outputForStdout = constructDeviceOutput(
                    outputRedirection.getStdoutPortNumber(), System.out);
            outputForStderr = constructDeviceOutput(
                    outputRedirection.getStderrPortNumber(), System.err);
        } catch (Exception ex) {
            LOGGER.error("Failed to redirect output from device " + deviceId, ex);
        }
        this.stdoutDeviceOutput = outputForStdout;
        this.stderrDeviceOutput = outputForStderr;
        // The connection listener is added last, after the output fields are final, so
        // connectionLost can only reach a fully built controller.
        devObjServerConnection.addConnectionListener(this);
    }

    public void stop() {
        DeviceControllerListener[] currentListeners = null;
        synchronized (this) {
            // Only the first stop removes the connection listener and notifies listeners; later
            // calls only run the debug check below.
            if (!stopped) {
                devObjServerConnection.removeConnectionListener(this);
                currentListeners = getCurrentListeners();
                stopped = true;
            }
        }
        if (currentListeners != null) {
            for (DeviceControllerListener listener : currentListeners) {
                listener.controllerStopped(this);
            }
        }
        if (LOGGER.isDebugEnabled()) {
            synchronized (this) {
                // A non-zero count here means some showDeviceOutput call had no matching hide
                // before the stop.
                if (showOutputCounter != 0) {
                    LOGGER.debug("Show output counter din't reach 0"
                            + " for device " + deviceId + " (showOutputCounter = "
                            + showOutputCounter + ")");
                }
            }
        }
    }

    public int getDeviceId() {
        return deviceId;
    }

    public InetAddress getDeviceHostAddress() throws DeviceControllerException {
        // The Connection object is looked up remotely on every call; lookup and call failures both
        // surface as DeviceControllerException.
        Connection connection =
                getObjectFromDevice(Connection.class, "Connection");
        try {
            return connection.getDeviceHostAddress();
        } catch (Exception ex) {
            throw new DeviceControllerException(deviceId, "Failed to get device "
                    + "host address for device %DEVICE_ID%!", ex);
        }
    }
    
    public int getJdwpPortNumber() throws DeviceControllerException {
        Debugging debugging = getObjectFromDevice(Debugging.class, "Debugging");
        try {
            return debugging.getJdwpPortNumber();
        } catch (Exception ex) {
            throw new DeviceControllerException(deviceId, "Failed to get device JDWP "
                    + "port number for device %DEVICE_ID%!", ex);
        }
    }
    
    public synchronized boolean isDeviceDisconnected() {
        return deviceDisconnected;
    }

    public synchronized boolean isStopped() {
        return stopped;
    }

    public synchronized void addListener(DeviceControllerListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeListener(DeviceControllerListener listener) {
        listeners.remove(listener);
    }

    public synchronized void showDeviceOutput() {
        // Example: the first show connects both streams and raises the count from 0 to 1; a second
        // show only raises it to 2. Hides bring it to 1, which does nothing, then to 0, which
        // disconnects.
        if (showOutputCounter == 0) {
            showDeviceOutput(stdoutDeviceOutput, "stdout");
            showDeviceOutput(stderrDeviceOutput, "stderr");
        }
        showOutputCounter++;
    }

    public synchronized void hideDeviceOutput() {
        if (--showOutputCounter == 0) {
            hideDeviceOutput(stdoutDeviceOutput, "stdout");
            hideDeviceOutput(stderrDeviceOutput, "stderr");
        }
    }

    public <T> T getObjectFromDevice(Class<T> remoteInterfaceClass, String objectId)
            throws DeviceControllerException {
        try {
            // The cast is unchecked; any failure from findObject is wrapped together with the
            // object id and the device id.
            T result = (T) devObjServerConnection.findObject(remoteInterfaceClass, objectId);
            LOGGER.debug("Got reference to \"" + objectId + "\" from device " + deviceId);
            return result;
        } catch (Exception ex) {
            throw new DeviceControllerException(deviceId, "Can't get reference to "
                    + "\"" + objectId + "\" from device %DEVICE_ID%!", ex);
        }
    }

    public <ListenerType> void registerCallback(String localId, Class<ListenerType> listenerClass,
            ListenerType listener,
            String addListenerMethodName, String removeListenerMethodName)
            throws DeviceControllerException {
        try {
            devObjServerConnection.registerCallback(localId, listenerClass, listener,
                    addListenerMethodName, removeListenerMethodName);
        } catch (Exception ex) {
            throw new DeviceControllerException(deviceId, "Failed to register "
                    + "\"" + localId + "\" listener of device %DEVICE_ID%!", ex);
        }
    }

    public void unregisterCallback(String localId, Object listener) {
        try {
            // Failures are only debug-logged, so task cleanup in finishAndNotify continues even
            // when the connection is already gone.
            devObjServerConnection.unregisterCallback(localId, listener);
        } catch (Exception ex) {
            LOGGER.debug("Exception while unregistering \"" + localId + "\""
                    + " listener of device " + deviceId + "!", ex);
        }
    }

    public void openFailed() {
    }

    public void connectionLost() {
        notifyDeviceDisconnected();
    }

    /**
     * Package-private so DeviceControllerManager can forward device-manager disconnections.
     * Listeners get deviceDisconnected only on the first call, but stop is called every time; it
     * is itself guarded, so controllerStopped is also delivered at most once.
     */
    void notifyDeviceDisconnected() {
        DeviceControllerListener[] currentListeners = null;
        synchronized (this) {
            if (!deviceDisconnected) {
                currentListeners = getCurrentListeners();
                deviceDisconnected = true;
            }
        }
        if (currentListeners != null) {
            for (DeviceControllerListener listener : currentListeners) {
                listener.deviceDisconnected(this);
            }
        }
        stop();
    }

    private void showDeviceOutput(DeviceOutput deviceOutput, String outputName) {
        // A missing stream is reported on System.err. A connect failure is printed and logged, not
        // thrown, and the caller still increments the counter.
        if (deviceOutput == null) {
            System.err.println("No " + outputName + " output for device " + deviceId + "!");
        } else {
            try {
                deviceOutput.connect();
                LOGGER.debug("Showing " + outputName + " output of device " + deviceId);
            } catch (IOException ex) {
                String msg = "Failed to connect to " + outputName + " output of device "
                        + deviceId + "!";
                System.err.println(msg);
                if (ex.getMessage() != null) {
                    System.err.println("Reason:\n" + ex.getMessage());
                }
                LOGGER.error(msg, ex);
            }
        }
    }

    private void hideDeviceOutput(DeviceOutput deviceOutput, String outputName) {
        if (deviceOutput != null) {
            deviceOutput.disconnect();
            LOGGER.debug("Output " + outputName + " of device " + deviceId + " hidden");
        }
    }

    private DeviceControllerListener[] getCurrentListeners() {
        // A copy is returned so callbacks can call removeListener without disturbing iteration
        // over the set.
        DeviceControllerListener[] result = new DeviceControllerListener[listeners.size()];
        return listeners.toArray(result);
    }

    private static DeviceOutput constructDeviceOutput(
            int portNumber, PrintStream outputStream) {
        // Port -1 marks an output the device does not redirect.
        return portNumber == -1 ? null : new DeviceOutput(portNumber, outputStream);
    }
}
