/*
 * Single-line status bar that shows each message in a label and as the panel's tooltip, and also
 * forwards it to an optional default printer. The initial message and clean both go through
 * printMessage.
 */
package com.sun.jme.emulator.ui.frame;

import com.sun.jme.toolkit.util.MessagePrinter;
import com.sun.kvem.util.WindowUtils;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class StatusBar extends JPanel implements MessagePrinter {
    
    /**
     * A new empty string instance, used as the initial label text and by clean to blank the bar.
     */
    private static final String EMPTY = new String();
    
    private MessagePrinter defaultMessagePrinter;

    private JLabel messageLabel;

    public StatusBar() {
        messageLabel = new JLabel(EMPTY);
        initComponents();
    }
    
    public void setDefaultMessagePrinter(MessagePrinter defaultMessagePrinter) {
        this.defaultMessagePrinter = defaultMessagePrinter;
    }

    public void setInitialMessage(String initialMessage) {
        printMessage(initialMessage);
    }

    public void clean() {
        printMessage(EMPTY);
    }

    public void printMessage(String message) {
        // The default printer is optional; when it is null, the message is only shown in the bar.
        if (defaultMessagePrinter != null) {
            defaultMessagePrinter.printMessage(message);
        }
        messageLabel.setText(message);
        setToolTipText(message);
    }

    private void initComponents() {
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        setBorder(BorderFactory.createEmptyBorder(4, 0, 4, 0));
        // A leading strut 6 pixels wide and one label line tall gives the bar its height even
        // while the message is empty.
        add(Box.createRigidArea(new Dimension(6, 
                                              WindowUtils.getDefaultLabelFontHeight())));
        add(messageLabel);
        add(Box.createHorizontalStrut(6));
    }
}
