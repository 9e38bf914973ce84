/*
 * Lets the user view, add and remove the IP addresses held by a DeviceAddressManager. The add
 * handler checks the typed text against an IPv4 pattern, probes the host and asks for confirmation
 * when it does not answer before passing a DeviceIpAddress to the manager. The remove handler
 * hands the selected entry back to the manager. Neither handler touches the list directly: the
 * inner AddressListModel keeps its own copy and updates it only from the manager's add and remove
 * callbacks, firing list events so the JList repaints.
 */
package com.sun.jme.toolkit.tray.items.ui;

import com.sun.jme.toolkit.devicedetection.api.AutomaticDeviceTypeDetector;
import com.sun.jme.toolkit.devicedetection.api.DeviceAddress;
import com.sun.jme.toolkit.devicedetection.api.DeviceAddressListener;
import com.sun.jme.toolkit.devicedetection.api.DeviceAddressManager;
import com.sun.jme.toolkit.devicedetection.api.DeviceIpAddress;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class AddressDialog extends javax.swing.JDialog {

	private static final String IP_ADDRESS_REGEX = "\\b(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\b";
	private final DeviceAddressManager addressManager;
	private final AutomaticDeviceTypeDetector typeDetector;

	public AddressDialog(final DeviceAddressManager addressManager,
			final AutomaticDeviceTypeDetector typeDetector) {
		// A null Frame gives the dialog no owner window, so it can appear on its own while the
		// menu item is its only caller.
		super((Frame) null);
		this.addressManager = addressManager;
		this.typeDetector = typeDetector;
		initComponents();
		// The model is installed after initComponents because addressList is only created there;
		// building the model copies the manager's current addresses and registers a listener on
		// it.
		addressList.setModel(new AddressListModel());
	}

	// <editor-fold defaultstate="collapsed" desc="Generated Code">
	private void initComponents() {
		jScrollPane1 = new JScrollPane();
		jList1 = new JList<String>();
		mainPanel = new JPanel();
		addField = new JTextField();
		addButton = new JButton();
		sidePanel = new JPanel();
		removeButton = new JButton();
		centralPanel = new JPanel();
		addressListPane = new JScrollPane();
		addressList = new JList();
		jLabel1 = new JLabel();
		buttonPanel = new JPanel();
		okButton = new JButton();

		jList1.setModel(new AbstractListModel() {
			String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4",
					"Item 5" };

			public int getSize() {
				return strings.length;
			}

			public Object getElementAt(int i) {
				return strings[i];
			}
		});
		jScrollPane1.setViewportView(jList1);

		setTitle("Device Address Manager");
		setResizable(false);
		getContentPane().setLayout(
				new BoxLayout(getContentPane(), BoxLayout.PAGE_AXIS));

		// Row 0 holds the text field and Add button, row 1 the explanatory label across both
		// columns, row 2 the address list with the Remove button beside it.
		mainPanel.setLayout(new GridBagLayout());

		GridBagConstraints gridBagConstraints;
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(10, 16, 0, 0);
		mainPanel.add(addField, gridBagConstraints);

		addButton.setText("Add");
		addButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				addButtonActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(10, 0, 0, 0);
		mainPanel.add(addButton, gridBagConstraints);

		sidePanel.setLayout(new BoxLayout(sidePanel, BoxLayout.PAGE_AXIS));

		removeButton.setText("Remove");
		removeButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				removeButtonActionPerformed(evt);
			}
		});
		sidePanel.add(removeButton);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(15, 0, 0, 0);
		mainPanel.add(sidePanel, gridBagConstraints);

		centralPanel
				.setBorder(BorderFactory.createTitledBorder("IP Addresses"));
		centralPanel.setLayout(new BorderLayout());

		addressListPane.setBorder(null);

		// Single selection means the remove loop sees at most one entry.
		addressList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		addressListPane.setViewportView(addressList);

		centralPanel.add(addressListPane, BorderLayout.CENTER);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(0, 16, 0, 0);
		mainPanel.add(centralPanel, gridBagConstraints);

		jLabel1
				.setText("<html><body>Devices are automatically detected on following IPs.</body></html>");

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(0, 16, 0, 10);
		mainPanel.add(jLabel1, gridBagConstraints);

		getContentPane().add(mainPanel);

		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

		okButton.setText("OK");
		okButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				okButtonActionPerformed(evt);
			}
		});
		buttonPanel.add(okButton);

		getContentPane().add(buttonPanel);

		// With resizing disabled, pack fixes the dialog at the preferred size of these components.
		pack();
	}// </editor-fold>

	private void addButtonActionPerformed(final ActionEvent evt) {

		try {

			// The DeviceIpAddress is built before the text is validated; it is only handed to the
			// manager after every check below passes.
			final DeviceIpAddress address = new DeviceIpAddress(addField
					.getText());

			if (!addField.getText().matches(IP_ADDRESS_REGEX)) {
				// Throwing UnknownHostException sends malformed text to the same "IP address is
				// incorrect" dialog as a lookup failure.
				throw new UnknownHostException();
			}

			// For text that already matched the numeric pattern, getByName parses the literal
			// rather than resolving a name.
			final InetAddress addr = InetAddress.getByName(addField.getText());
			boolean show = false;
			try {
				// isReachable waits up to 1000 ms, and an IOException from the probe is treated
				// the same as no answer, so both lead to the confirmation prompt.
				show = !addr.isReachable(1000);
			} catch (IOException ioe) {
				show = true;
			}

			if (show) {
				final int result = JOptionPane
						.showConfirmDialog(
								null,
								"There doesn't seems to be a device running on the specified address.\n Are you sure you want to add this IP to the list?",
								"No device detected", JOptionPane.YES_NO_OPTION);
				// Choosing No, or closing the prompt, leaves the manager unchanged.
				if (result == JOptionPane.YES_OPTION) {
					addressManager.addDeviceAddress(address);
				}
			} else {
				// A host that answered is added without asking.
				addressManager.addDeviceAddress(address);
			}

		} catch (UnknownHostException e1) {
			JOptionPane.showMessageDialog(null, "IP address is incorrect!",
					"Address error", JOptionPane.ERROR_MESSAGE);
		}
	}

	private void removeButtonActionPerformed(final ActionEvent evt) {
		// Removal goes through the manager; the entry leaves the visible list only when the
		// manager fires deviceAddressRemoved back to the model.
		for (final Object addr : addressList.getSelectedValues()) {
			addressManager.removeDeviceAddress((DeviceAddress) addr);
		}
	}

	private void okButtonActionPerformed(final ActionEvent evt) {
		// The dialog is hidden rather than disposed, so the tray item can show the same instance,
		// with its listener and list, again.
		setVisible(false);
	}

	// Variables declaration - do not modify
	private JButton addButton;
	private JTextField addField;
	private JList addressList;
	private JScrollPane addressListPane;
	private JPanel buttonPanel;
	private JPanel centralPanel;
	private JLabel jLabel1;
	private JList jList1;
	private JScrollPane jScrollPane1;
	private JPanel mainPanel;
	private JButton okButton;
	private JButton removeButton;
	private JPanel sidePanel;

	// End of variables declaration

	/**
	 * Simple <code>ListModel</code> implementation that holds address list and
	 * register itself as listener (<code>DeviceAddressListener</code>) in
	 * provided <code>DeviceAddressManager</code>. When the address manager's
	 * list changes, this model is notified by <code>
	 * DeviceAddressListener</code> interface and <code>JList</code> is
	 * refreshed with new list of addresses.
	 * 
	 */
	private class AddressListModel implements ListModel {

		/**
		 * Local copy of the manager's addresses in display order; indexes into it are the indexes
		 * reported in list events.
		 */
		private List<DeviceAddress> addresses = new ArrayList<DeviceAddress>();

		/**
		 * JList registers its ListDataListeners here; a HashSet keeps a listener registered twice
		 * only once.
		 */
		private Set<ListDataListener> listeners = new HashSet<ListDataListener>();

		public AddressListModel() {
			// Copying the addresses and registering the listener share one block synchronized on
			// the manager, so other code synchronized on the manager cannot run between the two
			// steps.
			synchronized (addressManager) {
				this.addresses = new ArrayList<DeviceAddress>(Arrays
						.asList(addressManager.getDeviceAddresses()));

				addressManager.addDeviceAddressListener(new DeviceAddressListener() {

					public void deviceAddressAdded(DeviceAddress address,
							int source) {

						// The copy is searched with indexOf, so matching relies on DeviceAddress
						// equality.
						final int position = addresses.indexOf(address);

						// A new address is appended, so with three entries it lands at index 3 and
						// the event covers 3 to 3.
						if (position == -1) {
							addresses.add(address);
							for (final ListDataListener listener : listeners) {
								listener.intervalAdded(new ListDataEvent(
										AddressListModel.this,
										ListDataEvent.INTERVAL_ADDED,
										addresses.size() - 1, addresses
												.size() - 1));
							}
						} else {
							// An address already present is not duplicated; its row is only
							// reported as changed so its text is redrawn.
							for (final ListDataListener listener : listeners) {
								listener.contentsChanged(new ListDataEvent(
										AddressListModel.this,
										ListDataEvent.CONTENTS_CHANGED,
										position, position));
							}
						}

					}

					public void deviceAddressRemoved(DeviceAddress address,
							int source) {
						// The index is looked up before any removal, so the event reports the row
						// the address occupied.
						final int position = addresses.indexOf(address);

						// source 0 drops the entry from the list, any other
						// source only refreshes it
						if (source == 0) {
							if (position != -1) {
								addresses.remove(position);
							}
							for (final ListDataListener listener : listeners) {
								listener.intervalRemoved(new ListDataEvent(
										AddressListModel.this,
										ListDataEvent.INTERVAL_REMOVED,
										position, position));
							}
						} else {
							for (final ListDataListener listener : listeners) {
								listener.contentsChanged(new ListDataEvent(
										AddressListModel.this,
										ListDataEvent.CONTENTS_CHANGED,
										position, position));
							}
						}
					}
				});
			}
		}

		/**
		 * Size and elements come straight from the local copy, which changes only in the listener
		 * callbacks above.
		 */
		public int getSize() {
			return addresses.size();
		}

		public Object getElementAt(int i) {
			return addresses.get(i);
		}

		/**
		 * Listeners added here receive the interval and contents events fired from the manager
		 * callbacks.
		 */
		public void addListDataListener(ListDataListener l) {
			listeners.add(l);
		}

		public void removeListDataListener(ListDataListener l) {
			listeners.remove(l);
		}
	}

}
