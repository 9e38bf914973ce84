/*
 * Drives the whole tray program through its address dialog and checks the notices logged for the
 * addresses kept there.
 */
package com.sun.jme.toolkit.tray;

import static org.junit.Assert.assertEquals;

import com.sun.jme.toolkit.tray.items.ui.AddressDialog;

import java.awt.Window;
import java.lang.reflect.Field;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.Test;

public class TrayTest {
    private AddressDialog dialog;

    /**
     * Reads a private field of the found dialog by name through reflection; the type argument only
     * casts the value.
     */
    private <T> T field(String name) throws Exception {
        Field field = AddressDialog.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(dialog);
    }

    private void add(String address) throws Exception {
        this.<JTextField> field("addField").setText(address);
        this.<JButton> field("addButton").doClick();
    }

    @Test
    public void addressesKeptInTheDialogGiveDeviceNotices() throws Exception {
        List<String> messages = TrayMessages.collect();
        try {
            Tray.main(new String[0]);
        } catch (UnsupportedOperationException noTrayHost) {
            // the notices are still logged
        }
        // The dialog is found among the open windows; if several match, the last one listed is
        // used.
        for (Window window : Window.getWindows()) {
            if (window instanceof AddressDialog) {
                dialog = (AddressDialog) window;
            }
        }
        add("127.0.0.1");
        add("127.0.0.2");
        add("127.0.0.1");
        this.<JList> field("addressList").setSelectedIndex(0);
        this.<JButton> field("removeButton").doClick();
        assertEquals("[127.0.0.1: Device registered, 127.0.0.1: Device available, "
                + "127.0.0.2: Device registered, 127.0.0.2: Device available, "
                + "127.0.0.1: Device unavailable, 127.0.0.1: Device unregistered]", messages.toString());
    }
}
