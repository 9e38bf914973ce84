/*
 * Menu action that requests shutdown by counting down the injected latch; whatever waits on that
 * latch does the exit.
 */
package com.sun.jme.toolkit.ui.actions;

import com.sun.jme.toolkit.ui.util.LocalizedAction;

import java.awt.event.ActionEvent;
import java.util.concurrent.CountDownLatch;

public class ExitAction extends LocalizedAction {

    protected CountDownLatch shutdownLatch;

    public void setShutdownLatch(CountDownLatch shutdownLatch) {
        this.shutdownLatch = shutdownLatch;
    }

    public void actionPerformed(ActionEvent event) {
        // Once the count reaches zero, further clicks have no effect.
        shutdownLatch.countDown();
    }
}
