/*
 * Opens the emulator's device window minimized and checks, in one run, that its status bar shows a
 * printed message and that the first menu's first item keeps the window on top. It also checks
 * that the second menu item and a window-closing event together bring the latch passed to
 * Emulator.open from two to zero.
 */
package com.sun.jme.emulator.generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.jme.emulator.ui.frame.DeviceFrame;
import com.sun.jme.emulator.ui.frame.StatusBar;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.util.concurrent.CountDownLatch;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.Test;

public class EmulatorTest {

    @Test
    public void deviceWindowShowsMessagesTogglesOnTopAndExits() throws Exception {
        CountDownLatch latch = new CountDownLatch(2);
        DeviceFrame frame = Emulator.open(new String[] {"-minimized"}, latch);
        assertEquals(Frame.ICONIFIED, frame.getState());
        // The status bar is found as the component in the PAGE_END slot of the content pane's
        // BorderLayout, so the test depends on the frame using that layout and placing the bar
        // there.
        StatusBar bar = (StatusBar) ((BorderLayout) frame.getContentPane().getLayout())
                .getLayoutComponent(BorderLayout.PAGE_END);
        bar.printMessage("Running");
        // The message is expected in the bar's second child, which must be a JLabel.
        assertEquals("Running", ((JLabel) bar.getComponent(1)).getText());

        JMenu menu = frame.getJMenuBar().getMenu(0);
        JMenuItem onTop = menu.getItem(0);
        assertEquals("Always on Top", onTop.getText());
        onTop.doClick();
        assertTrue(frame.isAlwaysOnTop());
        menu.getItem(1).doClick();
        frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
        // Both counts must be gone synchronously: doClick and dispatchEvent run their handlers on
        // this thread before returning.
        assertEquals(0, latch.getCount());
        frame.stop();
    }
}
