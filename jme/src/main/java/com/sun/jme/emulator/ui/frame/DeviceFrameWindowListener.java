/*
 * Turns a close of the device window into a shutdown request by counting down the injected latch,
 * which must be set before any window closes.
 */
package com.sun.jme.emulator.ui.frame;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.CountDownLatch;

public class DeviceFrameWindowListener extends WindowAdapter {

    private CountDownLatch shutdownLatch;

    public void setShutdownLatch(CountDownLatch shutdownLatch) {
        this.shutdownLatch = shutdownLatch;
    }

    public void windowClosing(WindowEvent event) {
        shutdownLatch.countDown();
    }
}
