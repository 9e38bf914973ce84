package com.sun.jme.toolkit.tray.items;

import com.sun.jme.toolkit.devicedetection.api.AutomaticDeviceTypeDetector;
import com.sun.jme.toolkit.devicedetection.api.DeviceAddressManager;
import com.sun.jme.toolkit.tray.IconItem;
import com.sun.jme.toolkit.tray.IconSection;
import com.sun.jme.toolkit.tray.items.ui.AddressDialog;

import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.apache.log4j.Logger;

/**
 * Tray menu entry that opens the address dialog. Call both setters before start, because start
 * hands the current manager and detector to the dialog.
 */
public class AddressItem extends MenuItem implements IconItem {

	/** Object responsible for maintaining addresses list **/
	private DeviceAddressManager addressManager;

	/** Services responsible for device type detection using text addresses **/
	private AutomaticDeviceTypeDetector typeDetector;

	/** DeviceAddressManager's GUI * */
	private AddressDialog addressDialog;

	private static Logger LOGGER = Logger.getLogger(AddressItem.class);

	/**
	 * Initializes the AddressItem.
	 */
	public void start() {
		// The dialog is built once and then reused. A manager or detector set after start never
		// reaches it.
		addressDialog = new AddressDialog(addressManager, typeDetector);

		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addressDialog.setVisible(true);
				// Raises the dialog even if it is already visible behind other windows.
				addressDialog.toFront();
			}
		});
	}

	/**
	 * Configures the object reponsible for device addresses.
	 */
	public void setDeviceAddressManager(DeviceAddressManager addressManager) {
		this.addressManager = addressManager;
	}

	/**
	 * Configures the type detector.
	 */
	public void setDeviceTypeDetector(AutomaticDeviceTypeDetector typeDetector) {
		this.typeDetector = typeDetector;
	}

	/**
	 * Returns associated MenuItem.
	 */
	public MenuItem getMenuItem() {
		return this;
	}

	/**
	 * This AddressItem is always visible.
	 */
	public boolean isVisible() {
		return true;
	}

	/**
	 * AddressItem's section placement
	 */
	public IconSection getSection() {
		return IconSection.GENERAL;
	}

	/**
	 * AddressItem's position on list
	 */
	public int getPosition() {
		return 5;
	}

}
