/*
 * Makes one read-only text pane that collects the log4j events passed to the root logger and
 * everything printed on System.out and System.err. Both routes hand their text to the event
 * dispatch thread before appending, so logging from any thread touches the text area only there.
 * Printing still reaches the console because each write goes to the saved stream first.
 */
package com.sun.spot.solarium.gui.logging;

import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

/**
 * The pane that shows the program's log and what it prints.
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
        // The streams are replaced in the constructor, so this happens once, when getInstance
        // first builds the pane.
        System.setOut(copyToText(System.out));
        System.setErr(copyToText(System.err));
    }

    /**
     * What is printed still goes to the console and is also appended to the pane.
     */
    private PrintStream copyToText(final PrintStream console) {
        return new PrintStream(new OutputStream() {
            public void write(int b) {
                // Single bytes go through the array write so both the console and the pane get
                // them.
                write(new byte[] {(byte) b}, 0, 1);
            }

            public void write(byte[] b, int off, int len) {
                console.write(b, off, len);
                // Bytes are decoded with the platform charset, one write at a time.
                final String printed = new String(b, off, len);
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        text.append(printed);
                    }
                });
            }
        }, true);
    }

    public static synchronized LogWindow getInstance() {
        if (instance == null)
            instance = new LogWindow();
        return instance;
    }
}
