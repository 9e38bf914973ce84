/*
 * Tracks one application running under a CdcAppManager and calls the inherited notifyFinished when
 * the device reports an event for that application, the device disconnects, or stop is called. The
 * constructor registers the task as a remote CdcAppEventListener and as a controller listener and
 * raises the controller's output-display count; finishAndNotify undoes all three at most once.
 * Events can arrive before setApplicationId, so their ids are buffered and checked when the id is
 * finally set.
 */
package com.sun.jme.toolkit.ueiproxy;

import com.sun.jme.toolkit.device.cdcappmanager.api.CdcAppEventListener;
import com.sun.jme.toolkit.device.cdcappmanager.api.CdcAppManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public final class CdcRunningAppTask extends Task
        implements CdcAppEventListener, DeviceControllerListener {

    private static final Logger LOGGER = Logger.getLogger(CdcRunningAppTask.class);

    private final CdcAppManager applicationManager;
    /**
     * Chooses between buffering incoming event ids and comparing them with the known id; it is
     * read and written only under the object's lock.
     */
    private boolean unknownApplicationId;
    private boolean finished;
    /**
     * Holds string ids of events seen before the id was known. It is set to null in
     * setApplicationId, in the same locked block that clears unknownApplicationId, so
     * handleCdcAppEvent never adds to it afterwards.
     */
    private List<String> tmpStoppedAppIds;

    public CdcRunningAppTask(DeviceController deviceController, CdcAppManager applicationManager)
            throws UeiProxyException {
        this.deviceController = deviceController;
        this.applicationManager = applicationManager;
        this.unknownApplicationId = true;
        this.tmpStoppedAppIds = new ArrayList<String>(0);
        deviceController.registerCallback("CdcAppManager",
                CdcAppEventListener.class, this,
                "addCdcAppEventListener", "removeCdcAppEventListener");
        deviceController.addListener(this);
        deviceController.showDeviceOutput();
    }

    /**
     * Unlike the CLDC task, stop sends no stop request to the application manager; it only
     * finishes the task.
     */
    public void stop() {
        finishAndNotify();
    }

    public synchronized boolean isFinished() {
        return finished;
    }

    @Override
    public void setApplicationId(int applicationId) {
        boolean stopped;
        synchronized (this) {
            // Example: if an event for "7" was buffered and setApplicationId(7) is called, the
            // string "7" matches and the task finishes at once.
            stopped = tmpStoppedAppIds.contains(Integer.toString(applicationId));
            tmpStoppedAppIds = null;
            this.applicationId = applicationId;
            unknownApplicationId = false;
        }
        // finishAndNotify runs outside the lock so the remote unregister calls do not hold this
        // object's monitor.
        if (stopped) {
            finishAndNotify();
        }
    }

    /**
     * The event type is not examined: any event whose id equals the application id ends the task.
     */
    public void handleCdcAppEvent(String appId) {
        boolean stopped = false;
        synchronized (this) {
            if (unknownApplicationId) {
                tmpStoppedAppIds.add(appId);
            } else {
                if (appId.equals(Integer.toString(applicationId))) {
                    stopped = true;
                }
            }
        }
        if (stopped) {
            finishAndNotify();
        }
    }

    public void deviceDisconnected(DeviceController deviceController) {
        finishAndNotify();
    }

    public void controllerStopped(DeviceController deviceController) {
    }

    /**
     * Test-and-set under the lock lets stop, an app event and a disconnect race safely; only the
     * first caller runs the cleanup and notifyFinished, outside the lock.
     */
    private void finishAndNotify() {
        boolean alreadyFinished;
        synchronized (this) {
            alreadyFinished = finished;
            finished = true;
        }
        if (!alreadyFinished) {
            deviceController.hideDeviceOutput();
            deviceController.unregisterCallback("CdcAppManager", this);
            deviceController.removeListener(this);
            notifyFinished();
        }
    }
}
