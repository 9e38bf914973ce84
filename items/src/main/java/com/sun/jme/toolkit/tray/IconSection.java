package com.sun.jme.toolkit.tray;

/**
 * Sections of the tray icon's popup menu, in menu order.
 */
public enum IconSection {
	GENERAL
}
