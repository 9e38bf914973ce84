package com.sun.jme.toolkit.ueiproxy;

import com.sun.jme.toolkit.device.appmanager.InstallException;

/**
 * Turns device failures into text for the user.
 */
public final class ExceptionTranslator {

    private ExceptionTranslator() {
    }

    public static String messageForInstallException(InstallException ex) {
        return "The device could not install the application: " + ex.getMessage();
    }
}
