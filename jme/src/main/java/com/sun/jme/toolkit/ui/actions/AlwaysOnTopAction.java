/*
 * Menu action that copies a check-box menu item's state onto the frame's always-on-top flag; the
 * frame must be set first.
 */
package com.sun.jme.toolkit.ui.actions;

import com.sun.jme.toolkit.ui.util.LocalizedAction;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;

public class AlwaysOnTopAction extends LocalizedAction {

    protected JFrame frame;

    public void setFrame(JFrame frame) {
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent event) {
        // The event source must be a JCheckBoxMenuItem, or this cast throws.
        frame.setAlwaysOnTop(((JCheckBoxMenuItem)event.getSource()).getState());
    }
}
