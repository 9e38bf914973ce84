/*
 * isMinimized is true when any argument is exactly -minimized; other arguments are ignored.
 */
package com.sun.jme.emulator.generic;

import java.util.Arrays;

/**
 * The emulator's command-line arguments.
 */
public class ArgumentsParser {
    private final boolean minimized;

    public ArgumentsParser(String[] args) {
        minimized = Arrays.asList(args).contains("-minimized");
    }

    public boolean isMinimized() {
        return minimized;
    }
}
