package com.sun.jme.toolkit.util;

/**
 * Receives the messages that are shown to the user.
 */
public interface MessagePrinter {
    public void printMessage(String message);
}
