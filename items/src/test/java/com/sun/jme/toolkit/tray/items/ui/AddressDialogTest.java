/*
 * Exercises the address dialog against a real DeviceAddressManager, reading its private widgets by
 * reflection. Modal message dialogs are reached by clicking on a separate thread and polling the
 * open windows by title from the test thread, which then closes or answers them.
 */
package com.sun.jme.toolkit.tray.items.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.jme.toolkit.devicedetection.api.AutomaticDeviceTypeDetector;
import com.sun.jme.toolkit.devicedetection.api.DeviceAddress;
import com.sun.jme.toolkit.devicedetection.api.DeviceAddressListener;
import com.sun.jme.toolkit.devicedetection.api.DeviceAddressManager;
import com.sun.jme.toolkit.devicedetection.api.DeviceIpAddress;
import com.sun.jme.toolkit.tray.items.AddressItem;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.Test;

public class AddressDialogTest {
	private final DeviceAddressManager manager = new DeviceAddressManager();
	private final AddressDialog dialog = new AddressDialog(manager, new AutomaticDeviceTypeDetector());

	/**
	 * Reads the dialog's private field by name; the unchecked cast takes its type from the
	 * caller's type witness or target.
	 */
	private <T> T field(String name) throws Exception {
		java.lang.reflect.Field field = AddressDialog.class.getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(dialog);
	}

	@Test
	public void addAndRemoveReachTheManagerAndItsListeners() throws Exception {
		final List<String> events = new ArrayList<String>();
		manager.addDeviceAddressListener(new DeviceAddressListener() {
			public void deviceAddressAdded(DeviceAddress address, int source) {
				events.add("added " + address);
			}

			public void deviceAddressRemoved(DeviceAddress address, int source) {
				events.add("removed " + address);
			}
		});
		this.<JTextField> field("addField").setText("127.0.0.1");
		this.<JButton> field("addButton").doClick();
		assertArrayEquals(new DeviceAddress[] { new DeviceIpAddress("127.0.0.1") }, manager.getDeviceAddresses());
		JList list = field("addressList");
		assertEquals(1, list.getModel().getSize());

		list.setSelectedIndex(0);
		this.<JButton> field("removeButton").doClick();
		assertEquals(0, manager.getDeviceAddresses().length);
		assertEquals(0, list.getModel().getSize());
		// The listener sees exactly one add and then one remove, and toString of the address gives
		// its text.
		assertEquals("[added 127.0.0.1, removed 127.0.0.1]", events.toString());
	}

	@Test
	public void addressItemOpensTheDialog() {
		AddressItem item = new AddressItem();
		item.setDeviceAddressManager(manager);
		item.start();
		// Calls the first action listener with a null event in place of a menu click.
		item.getActionListeners()[0].actionPerformed(null);
		boolean shown = false;
		for (Window window : Window.getWindows()) {
			// Only showing windows are cast, so a hidden window of another type does no harm; one
			// match keeps shown true.
			shown |= window.isShowing() && "Device Address Manager".equals(((JDialog) window).getTitle());
		}
		assertTrue(shown);
	}

	@Test(timeout = 20000)
	public void invalidAddressShowsAnErrorAndAddsNothing() throws Exception {
		this.<JTextField> field("addField").setText("300.1.1.1");
		final JButton add = field("addButton");
		// The click runs on its own thread so the test thread can find and close the error dialog
		// it opens.
		new Thread(add::doClick).start();
		// 300 lies outside the 0 to 255 range of an IPv4 part, so the text is rejected; disposing
		// the error lets the click finish.
		showing("Address error").dispose();
		assertEquals(0, manager.getDeviceAddresses().length);
	}

	@Test(timeout = 20000)
	public void onlyAnExplicitYesAddsAnAddressWithoutDevice() throws Exception {
		this.<JTextField> field("addField").setText("240.0.0.1");
		final JButton add = field("addButton");
		Thread click = new Thread(add::doClick);
		click.start();
		JDialog question = showing("No device detected");
		// Closing the question window gives no answer, which must count as no.
		question.dispatchEvent(new WindowEvent(question, WindowEvent.WINDOW_CLOSING));
		// Waiting for the click thread ensures the dialog's handling has finished before the
		// manager is checked.
		click.join();
		assertEquals(0, manager.getDeviceAddresses().length);

		click = new Thread(add::doClick);
		click.start();
		((JOptionPane) showing("No device detected").getContentPane().getComponent(0)).setValue(JOptionPane.YES_OPTION);
		// The option pane's value set just above answers the question as yes; the join waits for
		// the add.
		click.join();
		assertArrayEquals(new DeviceAddress[] { new DeviceIpAddress("240.0.0.1") }, manager.getDeviceAddresses());
	}

	private JDialog showing(String title) throws InterruptedException {
		while (true) {
			// Polls every 100 ms with no limit of its own; the 20 second test timeout ends the
			// wait for a dialog that never shows.
			Thread.sleep(100);
			for (Window window : Window.getWindows()) {
				if (window.isShowing() && window instanceof JDialog && title.equals(((JDialog) window).getTitle())) {
					return (JDialog) window;
				}
			}
		}
	}
}
