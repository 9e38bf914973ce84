package com.sun.spot.solarium.gui.logging;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

/**
 * The pane that shows the program's log.
 */
public class LogWindow extends JScrollPane {
    private static LogWindow instance;
    private final JTextArea text = new JTextArea();

    private LogWindow() {
        text.setEditable(false);
        setViewportView(text);
        Logger.getRootLogger().addAppender(new AppenderSkeleton() {
            protected void append(final LoggingEvent event) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        text.append(event.getLevel() + " " + event.getRenderedMessage() + "\n");
                    }
                });
            }

            public void close() {
            }

            public boolean requiresLayout() {
                return false;
            }
        });
    }

    public static synchronized LogWindow getInstance() {
        if (instance == null)
            instance = new LogWindow();
        return instance;
    }
}
