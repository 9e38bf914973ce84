/*
 * Tracks one MIDlet suite running under an AppManager and calls the inherited notifyFinished when
 * the suite-destroyed event arrives for its id, the device disconnects, or stop is called. The
 * constructor registers the task as a remote AppEventListener and a controller listener and raises
 * the device-output display count; finishAndNotify reverses these at most once. Event ids that
 * arrive before setApplicationId are buffered and checked when the id is set. stop also asks the
 * device to stop the suite, but only once the id is known and the task has not already finished.
 */
package com.sun.jme.toolkit.ueiproxy;

import com.sun.jme.toolkit.device.appmanager.api.AppEventListener;
import com.sun.jme.toolkit.device.appmanager.api.AppManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public final class CldcRunningAppTask extends Task
        implements AppEventListener, DeviceControllerListener {

    private static final Logger LOGGER = Logger.getLogger(CldcRunningAppTask.class);

    private final AppManager applicationManager;
    private boolean unknownApplicationId;
    private boolean finished;
    /**
     * Holds integer ids of destroyed suites seen before the id was known; it is set to null once
     * setApplicationId runs.
     */
    private List<Integer> tmpStoppedAppIds;

    public CldcRunningAppTask(DeviceController deviceController, AppManager applicationManager)
            throws UeiProxyException {
        this.deviceController = deviceController;
        this.applicationManager = applicationManager;
        this.unknownApplicationId = true;
        this.tmpStoppedAppIds = new ArrayList<Integer>(0);
        deviceController.registerCallback("AppManager",
                AppEventListener.class, this,
                "addAppEventListener", "removeAppEventListener");
        deviceController.addListener(this);
        deviceController.showDeviceOutput();
    }

    public void stop() {
        boolean doStop;
        synchronized (this) {
            // The decision is taken under the lock, but the remote stop call runs outside it, so
            // events arriving during the call are not blocked.
            doStop = !finished && !unknownApplicationId;
        }
        if (doStop) {
            try {
                applicationManager.stopMIDletSuite(applicationId, null);
            } catch (Exception ex) {
                LOGGER.error("Failed to stop application " + applicationId
                        + " on device " + deviceController.getDeviceId(), ex);
            }
        }
        finishAndNotify();
    }

    public synchronized boolean isFinished() {
        return finished;
    }

    @Override
    public void setApplicationId(int applicationId) {
        boolean stopped;
        synchronized (this) {
            // The int is boxed to Integer, so contains compares by value; for example, a buffered
            // 4 makes setApplicationId(4) finish immediately.
            stopped = tmpStoppedAppIds.contains(applicationId);
            tmpStoppedAppIds = null;
            this.applicationId = applicationId;
            unknownApplicationId = false;
        }
        if (stopped) {
            finishAndNotify();
        }
    }

    public void handleAppEvent(int appId, int eventCode) {
        // Only the suite-destroyed event (513) ends the task
        if (eventCode != 513) {
            return;
        }
        boolean stopped = false;
        synchronized (this) {
            if (unknownApplicationId) {
                tmpStoppedAppIds.add(appId);
            } else {
                // Destroyed events for other suites on the same device are ignored once the id is
                // known.
                if (this.applicationId == appId) {
                    stopped = true;
                }
            }
        }
        if (stopped) {
            finishAndNotify();
        }
    }

    @Override
    public void deviceDisconnected(DeviceController deviceController) {
        finishAndNotify();
    }

    @Override
    public void controllerStopped(DeviceController deviceController) {
    }

    private void finishAndNotify() {
        boolean alreadyFinished;
        // Only the first caller, whether stop, an event or a disconnect, performs the
        // unregistering and notification; later calls do nothing.
        synchronized (this) {
            alreadyFinished = finished;
            finished = true;
        }
        if (!alreadyFinished) {
            deviceController.hideDeviceOutput();
            deviceController.unregisterCallback("AppManager", this);
            deviceController.removeListener(this);
            notifyFinished();
        }
    }
}
