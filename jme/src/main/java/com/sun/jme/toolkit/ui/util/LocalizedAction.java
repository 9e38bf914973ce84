package com.sun.jme.toolkit.ui.util;

import java.util.ResourceBundle;

import javax.swing.AbstractAction;

/**
 * An action named by the entry under its class's simple name in this package's Bundle.
 */
public abstract class LocalizedAction extends AbstractAction {
    protected LocalizedAction() {
        putValue(NAME, ResourceBundle.getBundle("com.sun.jme.toolkit.ui.util.Bundle")
                .getString(getClass().getSimpleName()));
    }
}
