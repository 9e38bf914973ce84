/*
 * Builds and shows the emulator's device window and keeps the process alive until it is asked to
 * close. main hands one latch to open, which gives it to the Device menu's exit action and to the
 * window listener, then waits on it and stops the frame. open wires one Lime to both the event
 * manager and the frame, turns each key press into a queued event, and adds the status bar and
 * menu before starting the frame.
 */
package com.sun.jme.emulator.generic;

import com.sun.jme.emulator.events.GenericEventManager;
import com.sun.jme.emulator.ui.frame.DeviceFrame;
import com.sun.jme.emulator.ui.frame.DeviceFrameWindowListener;
import com.sun.jme.emulator.ui.frame.StatusBar;
import com.sun.jme.toolkit.ui.actions.AlwaysOnTopAction;
import com.sun.jme.toolkit.ui.actions.ExitAction;
import com.sun.kvem.Lime;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.concurrent.CountDownLatch;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * Starts the emulator's device window: java com.sun.jme.emulator.generic.Emulator [-minimized]
 */
public class Emulator {

    public static void main(String[] args) throws InterruptedException {
        CountDownLatch shutdownLatch = new CountDownLatch(1);
        DeviceFrame frame = open(args, shutdownLatch);
        // Blocks the main thread until the latch's single count is taken.
        shutdownLatch.await();
        frame.stop();
    }

    /**
     * Builds the device window with its status bar, menu and listeners and shows it. Key events
     * go to the device's event queue; exit and window close count down the latch.
     */
    public static DeviceFrame open(String[] args, CountDownLatch shutdownLatch)
            throws InterruptedException {
        Lime lime = new Lime();
        final GenericEventManager eventManager = new GenericEventManager();
        eventManager.setLime(lime);

        DeviceFrame frame = new DeviceFrame();
        frame.setLime(lime);
        frame.setArgumentsParser(new ArgumentsParser(args));
        frame.setKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                // Each press is queued as three ints: the key code, the key char widened to int,
                // and the extended modifiers.
                eventManager.queueEvent(new int[] {e.getKeyCode(), e.getKeyChar(), e.getModifiersEx()});
            }
        });
        StatusBar statusBar = new StatusBar();
        statusBar.setInitialMessage("Ready");
        frame.add(statusBar, BorderLayout.PAGE_END);

        AlwaysOnTopAction onTop = new AlwaysOnTopAction();
        onTop.setFrame(frame);
        ExitAction exit = new ExitAction();
        exit.setShutdownLatch(shutdownLatch);
        JMenu menu = new JMenu("Device");
        menu.add(new JCheckBoxMenuItem(onTop));
        menu.add(new JMenuItem(exit));
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(menu);
        frame.setJMenuBar(menuBar);

        DeviceFrameWindowListener windowListener = new DeviceFrameWindowListener();
        windowListener.setShutdownLatch(shutdownLatch);
        frame.addWindowListener(windowListener);
        // start comes last, after the menu, the status bar and the listeners are in place.
        frame.start();
        return frame;
    }
}
