/*
 * Small window helpers: centring a window on screen and measuring the line height of the look and
 * feel's label font.
 */
package com.sun.kvem.util;

import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.UIManager;

public class WindowUtils {
    /**
     * Centres the window on the screen.
     */
    public static void place(Window window) {
        window.setLocationRelativeTo(null);
    }

    public static int getDefaultLabelFontHeight() {
        return new JLabel().getFontMetrics(UIManager.getFont("Label.font")).getHeight();
    }
}
