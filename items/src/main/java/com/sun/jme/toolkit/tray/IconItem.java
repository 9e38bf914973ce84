package com.sun.jme.toolkit.tray;

import java.awt.MenuItem;

/**
 * An entry of the tray icon's popup menu, placed by its section and then by its position.
 */
public interface IconItem {

	MenuItem getMenuItem();

	boolean isVisible();

	IconSection getSection();

	int getPosition();
}
