/*
 * Stand-in for a Java ME device and its object server (a device, not rebuilt here). It really
 * fetches a suite from the URL it is given and keeps installed suites in memory by id; running a
 * suite writes a line to its stdout port and then ends the application, which it reports to the
 * app event listeners (code 513) and the CDC app event listeners. Its stdout and stderr are served
 * on real ports of this machine, on all interfaces.
 */
package device;

import com.sun.jme.toolkit.device.appmanager.AppManagerException;
import com.sun.jme.toolkit.device.appmanager.InstallException;
import com.sun.jme.toolkit.device.appmanager.api.AppEventListener;
import com.sun.jme.toolkit.device.appmanager.api.AppManager;
import com.sun.jme.toolkit.device.cdcappmanager.api.CdcAppEventListener;
import com.sun.jme.toolkit.device.cdcappmanager.api.CdcAppManager;
import com.sun.jme.toolkit.device.connection.api.Connection;
import com.sun.jme.toolkit.device.outputredirect.api.OutputRedirection;
import com.sun.jme.toolkit.deviceadapter.api.DeviceAdapter;
import com.sun.jme.toolkit.remoting.client.api.DeviceConnectionManager;
import com.sun.jme.toolkit.remoting.client.api.ObjectServerConnection;
import com.sun.jme.toolkit.remoting.client.api.ObjectServerConnectionListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class Device implements AppManager, CdcAppManager, Connection, OutputRedirection,
        DeviceAdapter, DeviceConnectionManager, ObjectServerConnection {
    private final Map<Integer, byte[]> suites = new HashMap<Integer, byte[]>();
    private final Map<Integer, String> urls = new HashMap<Integer, String>();
    private final List<AppEventListener> appListeners = new CopyOnWriteArrayList<AppEventListener>();
    private final List<CdcAppEventListener> cdcListeners = new CopyOnWriteArrayList<CdcAppEventListener>();
    private final Set<Integer> connected = new HashSet<Integer>();
    private final Map<Object, String> removeMethods = new HashMap<Object, String>();
    private final List<OutputStream> stdout = new CopyOnWriteArrayList<OutputStream>();
    private final ServerSocket stdoutServer = new ServerSocket(0);
    private final ServerSocket stderrServer = new ServerSocket(0);
    private int nextId = 1;

    public Device() throws IOException {
        serve(stdoutServer, stdout);
        serve(stderrServer, new CopyOnWriteArrayList<OutputStream>());
    }

    private static void serve(final ServerSocket server, final List<OutputStream> clients) {
        Thread thread = new Thread(() -> {
            try {
                for (;;) {
                    clients.add(server.accept().getOutputStream());
                }
            } catch (IOException ex) {
                // closed
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized byte[] getSuite(int suiteId) {
        return suites.get(suiteId);
    }

    public synchronized int installMIDletSuite(String url, boolean partialResolution) throws AppManagerException {
        try (InputStream in = new URL(url).openStream()) {
            suites.put(nextId, in.readAllBytes());
        } catch (IOException ex) {
            throw new InstallException("Cannot fetch " + url + ": " + ex);
        }
        urls.put(nextId, url);
        return nextId++;
    }

    public int executeMIDletSuite(String url, boolean partialResolution, String midletName, int flags)
            throws AppManagerException {
        int suiteId = installMIDletSuite(url, partialResolution);
        runMIDletSuite(suiteId, midletName, flags);
        return suiteId;
    }

    public void runMIDletSuite(final int suiteId, String midletName, int flags) throws AppManagerException {
        if (getSuite(suiteId) == null) {
            throw new AppManagerException("No suite " + suiteId);
        }
        final String line = "Running " + midletName + " of suite " + suiteId + " (flags " + flags + ")\n";
        new Thread(() -> {
            try {
                Thread.sleep(200);
                for (OutputStream out : stdout) {
                    try {
                        out.write(line.getBytes());
                        out.flush();
                    } catch (IOException ex) {
                        stdout.remove(out); // that client has gone
                    }
                }
                Thread.sleep(200);
            } catch (InterruptedException ex) {
                // the application ends all the same
            }
            applicationEnded(suiteId);
        }).start();
    }

    public void runMIDletSuite(String suiteName, String midletName, int flags) throws AppManagerException {
        runMIDletSuite(suiteId(suiteName), midletName, flags);
    }

    private synchronized int suiteId(String suiteName) throws AppManagerException {
        for (Map.Entry<Integer, String> entry : urls.entrySet()) {
            if (entry.getValue().endsWith("/" + suiteName)) {
                return entry.getKey();
            }
        }
        throw new AppManagerException("No suite " + suiteName);
    }

    public synchronized void removeMIDletSuite(int suiteId) throws AppManagerException {
        if (suites.remove(suiteId) == null) {
            throw new AppManagerException("No suite " + suiteId);
        }
        urls.remove(suiteId);
    }

    public void removeMIDletSuite(String suiteName) throws AppManagerException {
        removeMIDletSuite(suiteId(suiteName));
    }

    public void launchAutotester(String url, String arguments) throws AppManagerException {
        executeMIDletSuite(url, false, "autotester " + arguments, 0);
    }

    public void stopMIDletSuite(int appId, String midletName) {
        applicationEnded(appId);
    }

    private void applicationEnded(int appId) {
        for (AppEventListener listener : appListeners) {
            listener.handleAppEvent(appId, 513);
        }
        for (CdcAppEventListener listener : cdcListeners) {
            listener.handleCdcAppEvent(Integer.toString(appId));
        }
    }

    public void addAppEventListener(AppEventListener listener) {
        appListeners.add(listener);
    }

    public void removeAppEventListener(AppEventListener listener) {
        appListeners.remove(listener);
    }

    public void addCdcAppEventListener(CdcAppEventListener listener) {
        cdcListeners.add(listener);
    }

    public void removeCdcAppEventListener(CdcAppEventListener listener) {
        cdcListeners.remove(listener);
    }

    public InetAddress getDeviceHostAddress() {
        return InetAddress.getLoopbackAddress();
    }

    public int getStdoutPortNumber() {
        return stdoutServer.getLocalPort();
    }

    public int getStderrPortNumber() {
        return stderrServer.getLocalPort();
    }

    public synchronized void connect(int deviceId, String[] deviceProperties) {
        connected.add(deviceId);
    }

    public synchronized ObjectServerConnection openDeviceConnection(int deviceId) throws IOException {
        if (!connected.contains(deviceId)) {
            throw new IOException("Device " + deviceId + " is not connected");
        }
        return this;
    }

    /** Every object id names this device; the class asked for must be one it implements. */
    public Object findObject(Class<?> remoteInterfaceClass, String objectId) throws Exception {
        return remoteInterfaceClass.cast(this);
    }

    public synchronized <T> void registerCallback(String localId, Class<T> listenerClass, T listener,
            String addListenerMethodName, String removeListenerMethodName) throws Exception {
        getClass().getMethod(addListenerMethodName, listenerClass).invoke(this, listener);
        removeMethods.put(listener, removeListenerMethodName);
    }

    public synchronized void unregisterCallback(String localId, Object listener) throws Exception {
        String method = removeMethods.remove(listener);
        for (Class<?> type : listener.getClass().getInterfaces()) {
            try {
                getClass().getMethod(method, type).invoke(this, listener);
                return;
            } catch (NoSuchMethodException ex) {
                // try the listener's next interface
            }
        }
    }

    public void addConnectionListener(ObjectServerConnectionListener listener) {
    }

    public void removeConnectionListener(ObjectServerConnectionListener listener) {
    }
}
