/*
 * Bridges UEI proxy requests to a device AppManager: installing, executing, running and removing
 * MIDlet suites and launching the autotester, with every failure turned into a UeiProxyException.
 * A local suite path is served to the device from a temporary HTTP server, which is started before
 * the AppManager call and stopped in a finally block once that call returns; paths beginning with
 * "http" are passed through unchanged. Execute and run create a CldcRunningAppTask before the
 * remote call, fill in its id and options, and hand it to the TaskManager; if the call fails, the
 * task is stopped so its device listeners are released. setTaskManager must be called before
 * executeMIDletSuite or runMIDletSuite.
 */
package com.sun.jme.toolkit.ueiproxy;

import com.sun.jme.toolkit.device.appmanager.AppManagerException;
import com.sun.jme.toolkit.device.appmanager.InstallException;
import com.sun.jme.toolkit.device.appmanager.api.AppManager;

public final class AppManagerHelper {

    /**
     * Receives each started task; it stays null until setTaskManager is called, and both
     * executeMIDletSuite and runMIDletSuite dereference it.
     */
    private TaskManager taskManager;

    public void setTaskManager(TaskManager taskManager) {
        this.taskManager = taskManager;
    }

    public void executeMIDletSuite(DeviceController deviceController, AppManager appManager,
            String path, boolean partialResolution, String midletName, RunOptions runOptions)
            throws UeiProxyException {
        // Owns the temporary HTTP server for this call only; stopServer in the finally block ends
        // it whether or not the install succeeded.
        final ServerRunner httpServerRunner = new ServerRunner();
        String url = Encoder.encode(startHttpServer(deviceController, path, httpServerRunner));
        System.out.println("Installing suite from: " + url);
        try {
            // The task is created before the remote call, so its AppManager callback is already
            // registered. A suite-destroyed event that arrives before the id is returned is then
            // buffered by the task rather than lost.
            CldcRunningAppTask task = new CldcRunningAppTask(deviceController, appManager);
            try {
                int appId = appManager.executeMIDletSuite(url, partialResolution, midletName, constructRunFlags(runOptions));
                task.setApplicationId(appId);
                task.setRunOptions(runOptions);
                // The task is registered only after its id and run options are set, so the
                // TaskManager never sees a half-initialised task.
                taskManager.started(task);
            } catch (InstallException ex) {
                // No application id has been set on this path, so stop only releases the task's
                // listeners and sends no stop request to the device.
                task.stop();
                throw convertInstallException(url, ex);
            } catch (AppManagerException ex) {
                task.stop();
                throw convertAppManagerException(ex);
            } catch (RuntimeException ex) {
                task.stop();
                // If this comes from taskManager.started, the id is already set, so task.stop also
                // asks the device to stop the suite.
                throw new UeiProxyException("Failed to execute MIDlet suite!", ex);
            }
        } finally {
            httpServerRunner.stopServer();
        }
    }

    public void runMIDletSuite(DeviceController deviceController, AppManager appManager,
            String appId, String midletName, RunOptions runOptions)
            throws UeiProxyException {
        CldcRunningAppTask task = new CldcRunningAppTask(deviceController, appManager);
        try {
            try {
                // A numeric appId is used as an integer suite id; anything else falls through to
                // the string overload.
                int id = Integer.parseInt(appId);
                appManager.runMIDletSuite(id, midletName, constructRunFlags(runOptions));
                task.setApplicationId(id);
            } catch (NumberFormatException ex) {
                // On this branch the task never gets an application id, so its events stay
                // buffered. It then ends only through a disconnect or stop, and stop sends no stop
                // request to the device.
                appManager.runMIDletSuite(appId, midletName, constructRunFlags(runOptions));
            }
            task.setRunOptions(runOptions);
            taskManager.started(task);
        } catch (AppManagerException ex) {
            task.stop();
            throw convertAppManagerException(ex);
        } catch (RuntimeException ex) {
            task.stop();
            throw new UeiProxyException("Failed to run MIDlet suite!", ex);
        }
    }

    public int installMIDletSuite(DeviceController deviceController, AppManager appManager,
            String path, boolean partialResolution)
            throws UeiProxyException {
        final ServerRunner httpServerRunner = new ServerRunner();
        String url = Encoder.encode(startHttpServer(deviceController, path, httpServerRunner));
        System.out.println("Installing suite from: " + url);
        try {
            // Returns the suite id chosen by the AppManager; the HTTP server is stopped only after
            // this call returns.
            return appManager.installMIDletSuite(url, partialResolution);
        } catch (InstallException ex) {
            throw convertInstallException(url, ex);
        } catch (AppManagerException ex) {
            throw convertAppManagerException(ex);
        } catch (RuntimeException ex) {
            throw new UeiProxyException("Failed to install MIDlet suite!", ex);
        } finally {
            httpServerRunner.stopServer();
        }
    }

    public void removeMIDletSuite(AppManager appManager, String appId)
            throws UeiProxyException {
        try {
            try {
                // The same numeric-or-string resolution as runMIDletSuite: "12" removes suite 12,
                // and "MySuite" uses the string overload.
                appManager.removeMIDletSuite(Integer.parseInt(appId));
            } catch (NumberFormatException ex) {
                appManager.removeMIDletSuite(appId);
            }
        } catch (AppManagerException ex) {
            throw convertAppManagerException(ex);
        } catch (RuntimeException ex) {
            throw new UeiProxyException("Failed to remove MIDlet suite!", ex);
        }
    }

    public void launchAutotester(AppManager appManager, String path, String arguments)
            throws UeiProxyException {
        try {
            // Only the path is encoded; no HTTP server is started. The error message uses the raw
            // path, not the encoded one.
            appManager.launchAutotester(Encoder.encode(path), arguments);
        } catch (InstallException ex) {
            throw convertInstallException(path, ex);
        } catch (AppManagerException ex) {
            throw convertAppManagerException(ex);
        } catch (RuntimeException ex) {
            throw new UeiProxyException("Failed to launch autotester!", ex);
        }
    }
    
    private static UeiProxyException
            convertInstallException(String path, InstallException ex) {
        // The translated install message is wrapped as the cause, so callers see the readable
        // reason through getCause.
        return new UeiProxyException("A problem occured during deploying application from "
                + path, new Exception(ExceptionTranslator.messageForInstallException(ex)));
    }
    
    private static UeiProxyException
            convertAppManagerException(AppManagerException ex) {
        return new UeiProxyException("A problem occured during invoking Java ME Service", ex);
    }
    
    /**
     * The "http" prefix test is case-sensitive and also matches "https". Any other path is served
     * from a server reachable at the device's host address, and the URL the server returns is used
     * in its place.
     */
    private static String startHttpServer(DeviceController deviceController,
            String path, ServerRunner httpServerRunner) throws UeiProxyException {
        if (!path.startsWith("http")) {
            return httpServerRunner.startServer(path, deviceController.getDeviceHostAddress());
        } else {
            return path;
        }
    }
    
    // Bit flags: 1 = debug, 2 = suspend (only with debug), 4 = profile
    private static int constructRunFlags(RunOptions runOptions) {
        // Example: with debug and suspend set and profile unset, flags = 1|2 = 3. Suspend without
        // debug gives 0, because the suspend test is nested inside the debug test.
        int flags = 0;
        
        if (runOptions.isDebug()) {
            flags |= 1;
            
            if (runOptions.isSuspend()) {
                flags |= 2;
            }
        }
        if (runOptions.isProfile()) {
            flags |= 4;
        }
        return flags;
    }
}
