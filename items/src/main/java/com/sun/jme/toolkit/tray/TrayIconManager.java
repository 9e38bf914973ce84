package com.sun.jme.toolkit.tray;

import java.awt.AWTException;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Puts the toolkit's icon in the system tray, with the visible icon items in its popup menu
 * sorted by section and position, and shows messages on it.
 */
public class TrayIconManager {

	private static final Logger LOGGER = Logger.getLogger(TrayIconManager.class);

	private final List<IconItem> items = new ArrayList<IconItem>();

	private TrayIcon trayIcon;

	public void addIconItem(IconItem item) {
		items.add(item);
	}

	public void start() throws AWTException {
		PopupMenu menu = new PopupMenu();
		items.sort(Comparator.comparing(IconItem::getSection).thenComparingInt(IconItem::getPosition));
		IconSection section = null;
		for (IconItem item : items) {
			if (item.isVisible()) {
				if (section != null && section != item.getSection()) {
					menu.addSeparator();
				}
				section = item.getSection();
				menu.add(item.getMenuItem());
			}
		}
		// The icon's art is a blank placeholder.
		trayIcon = new TrayIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "Toolkit", menu);
		SystemTray.getSystemTray().add(trayIcon);
	}

	public void showMessage(String caption, String text) {
		LOGGER.info(caption + ": " + text);
		if (trayIcon != null) {
			trayIcon.displayMessage(caption, text, TrayIcon.MessageType.INFO);
		}
	}
}
