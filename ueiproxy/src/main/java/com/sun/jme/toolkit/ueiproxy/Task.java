package com.sun.jme.toolkit.ueiproxy;

/**
 * An application running on a device, followed until it finishes.
 */
public abstract class Task {

    protected DeviceController deviceController;
    protected int applicationId;
    protected RunOptions runOptions;

    public void setApplicationId(int applicationId) {
        this.applicationId = applicationId;
    }

    public void setRunOptions(RunOptions runOptions) {
        this.runOptions = runOptions;
    }

    public abstract void stop();

    public abstract boolean isFinished();

    /**
     * Wakes whoever waits for this task in TaskManager.waitForTasks.
     */
    protected synchronized void notifyFinished() {
        notifyAll();
    }

    synchronized void waitFinished() throws InterruptedException {
        while (!isFinished()) {
            wait();
        }
    }
}
