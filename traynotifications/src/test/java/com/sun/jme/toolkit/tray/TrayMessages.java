/*
 * Attaches a log4j appender to the TrayIconManager logger and returns the list it fills with each
 * rendered message logged from then on. The appender is never removed, so each call adds another
 * collector.
 */
package com.sun.jme.toolkit.tray;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Collects the messages that TrayIconManager shows from now on.
 */
public class TrayMessages {
    public static List<String> collect() {
        final List<String> messages = new ArrayList<String>();
        Logger.getLogger(TrayIconManager.class).addAppender(new AppenderSkeleton() {
            protected void append(LoggingEvent event) {
                messages.add(event.getRenderedMessage());
            }

            public void close() {
            }

            public boolean requiresLayout() {
                return false;
            }
        });
        return messages;
    }
}
