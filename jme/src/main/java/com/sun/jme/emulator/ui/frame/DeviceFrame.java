/*
 * Shows the device window and later hides and disposes it. The Lime, arguments parser and key
 * listener come in through setters and must all be set before start. start installs the listener,
 * sizes and places the frame, then shows it.
 */
package com.sun.jme.emulator.ui.frame;

import com.sun.jme.emulator.generic.ArgumentsParser;
import com.sun.kvem.Lime;
import com.sun.kvem.util.WindowUtils;

import java.awt.event.KeyListener;

import javax.swing.JFrame;

public class DeviceFrame extends JFrame {

    private KeyListener keyListener;
    private ArgumentsParser argumentsParser;
    private Lime lime;

    public void setLime(Lime lime) {
        this.lime = lime;
    }

    public void setArgumentsParser(ArgumentsParser argumentsParser) {
        this.argumentsParser = argumentsParser;
    }

    public void setKeyListener(KeyListener keyListener) {
        this.keyListener = keyListener;
    }

    public void start() throws InterruptedException {
        // Listener setup, packing and placement hold the Lime lock, so other code synchronizing on
        // that lock can't run in between.
        synchronized(lime.getLock()) {
            addKeyListener(keyListener);

            pack();
            WindowUtils.place(this);
        }

        if (argumentsParser.isMinimized()) {
            setState(JFrame.ICONIFIED);
        }
        setVisible(true);

        // Switching always-on-top on and then off brings the new window forward without leaving it
        // pinned above others.
        setAlwaysOnTop(true);
        setAlwaysOnTop(false);
    }

    public void stop() {
        setVisible(false);
        dispose();
    }
}
