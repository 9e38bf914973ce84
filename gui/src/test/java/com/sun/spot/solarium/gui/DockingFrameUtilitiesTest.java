/*
 * Runs the docking frames as the program does and checks what a user sees and what is saved:
 * hidden panes coming back from the View menu, printed messages reaching the log pane, status bars
 * toggled per window, and views and layout restored from the properties file. Each test writes its
 * own properties file, then restart disposes every window, clears shared state by reflection and
 * starts again.
 */
package com.sun.spot.solarium.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.spot.solarium.Solarium;
import com.sun.spot.solarium.gui.logging.LogWindow;
import com.sun.spot.solarium.gui.views.deployment.Deployment;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class DockingFrameUtilitiesTest {
    static {
        // Set before any test so the deployments folder and the home-based defaults point under
        // target; it must precede the first use of Deployment, whose folder is fixed at class
        // load.
        System.setProperty("user.home", new File("target").getAbsolutePath());
    }

    private static JFrame frameOf(String view) {
        return (JFrame) SwingUtilities.getWindowAncestor(DockingFrameUtilities.findView(view).getComponent());
    }

    private static JMenuItem item(JMenu menu, String text) {
        // Selecting and then deselecting the menu fires its menuSelected and menuDeselected
        // events, so items built in a menu listener exist before the search.
        menu.setSelected(true);
        menu.setSelected(false);
        for (Component c : menu.getMenuComponents())
            if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(text))
                return (JMenuItem) c;
        throw new AssertionError(text + " not in " + menu.getText());
    }

    private static void start() throws Exception {
        EventQueue.invokeAndWait(() -> {
            DockingFrameUtilities.init();
            DockingFrameUtilities.setup();
        });
        // An empty task queued after setup waits until the work that setup itself queued has run.
        EventQueue.invokeAndWait(() -> { });
    }

    private static void reset(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    // next start: the frames and the program's state are new, the properties file stays
    private static void restart() throws Exception {
        for (Window w : Window.getWindows())
            w.dispose();
        // Clearing the Solarium instance makes the next getInstance read the file named by the
        // solarium.properties setting again.
        reset(Solarium.class, "instance", null);
        reset(DockingFrameUtilities.class, "persistentDockables", new Vector<>());
        // LogWindow keeps its own instance, so getInstance still returns the pane made earlier,
        // whose appender and streams stay in place.
        reset(DockingFrameUtilities.class, "logWindow", null);
        start();
    }

    private static File properties(String content) throws Exception {
        File properties = File.createTempFile("solarium", ".properties");
        Files.write(properties.toPath(), content.getBytes());
        System.setProperty("solarium.properties", properties.getPath());
        return properties;
    }

    @Test
    public void hiddenPaneComesBackFromTheViewMenu() throws Exception {
        properties("");
        restart();
        JMenu view = frameOf("SPOT View").getJMenuBar().getMenu(0);
        EventQueue.invokeAndWait(() -> item(view, "Solarium Log").doClick());
        assertTrue(frameOf("Solarium Log").isShowing());
    }

    @Test
    public void printedMessagesShowInTheLogPane() throws Exception {
        // Backslashes escape the spaces in the keys; Dock Info holds no layout, so the start
        // prints the error that is looked for in the log pane.
        properties("Displayed\\ Views=Solarium Log ; SPOT View\nDock\\ Info=not a layout\n");
        restart();
        // Lets the invokeLater appends of the printed text run before the pane is read.
        EventQueue.invokeAndWait(() -> { });
        JTextArea log = (JTextArea) LogWindow.getInstance().getViewport().getView();
        assertTrue(log.getText(), log.getText().contains("Error Reading XML"));
    }

    @Test
    public void viewOpensAsPaneStatusBarTogglesAndLayoutComesBack() throws Exception {
        File properties = properties("");
        restart();
        JFrame main = frameOf("SPOT View");
        assertTrue(main.isShowing());
        assertEquals("View", main.getJMenuBar().getMenu(0).getText());

        // no base station here, so the menu's Radio View is off and the portal opens it
        EventQueue.invokeAndWait(() -> assertFalse(item(main.getJMenuBar().getMenu(0), "Radio View").isEnabled()));
        EventQueue.invokeAndWait(() -> SpotWorldPortal.getInstance().addView("Radio View"));
        JFrame radio = frameOf("Radio View");
        assertTrue(radio.isShowing());
        int height = radio.getHeight();
        EventQueue.invokeAndWait(() -> item(radio.getJMenuBar().getMenu(1), "Show Status Bar").doClick());
        // Showing the bar adds 45 pixels to the frame's height.
        assertEquals(height + 45, radio.getHeight());
        // The main frame's bar is hidden, so only Radio View is listed as showing one when the
        // properties are saved.
        EventQueue.invokeAndWait(() -> item(main.getJMenuBar().getMenu(1), "Hide Status Bar").doClick());

        EventQueue.invokeAndWait(DockingFrameUtilities::setAllSolariumProperties);
        Properties saved = new Properties();
        saved.load(new FileInputStream(properties));
        // Views are saved as titles, each followed by " ; ", including after the last.
        assertEquals("Inspector View ; SPOT View ; Radio View ; ", saved.getProperty(DockingFrameUtilities.DISPLAYED_VIEWS));
        assertEquals("Radio View ; ", saved.getProperty(DockingFrameUtilities.SHOW_STATUS_BARS));

        restart();
        assertTrue(frameOf("Radio View").isShowing());
        EventQueue.invokeAndWait(() -> {
            // item throws when the text is missing, so these lines check that Radio View offers
            // Hide and SPOT View offers Show after the restart.
            item(frameOf("Radio View").getJMenuBar().getMenu(1), "Hide Status Bar");
            item(frameOf("SPOT View").getJMenuBar().getMenu(1), "Show Status Bar");
        });
    }

    @Test
    public void layoutKeepsThePlaceOfAPaneWithAnAccentedTitle() throws Exception {
        File deployments = new File(System.getProperty("user.home"), "deployments");
        deployments.mkdirs();
        // The accented name checks that a non-ASCII title survives saving and reading the layout.
        Files.write(new File(deployments, "Caf\u00e9.deployment").toPath(), "app\n".getBytes());
        properties("");
        restart();
        EventQueue.invokeAndWait(() -> SpotWorldPortal.getInstance().addDeployment(Deployment.lookupDeployment("Caf\u00e9")));
        EventQueue.invokeAndWait(() -> frameOf("Deployment: Caf\u00e9").setBounds(300, 200, 420, 380));
        EventQueue.invokeAndWait(DockingFrameUtilities::setAllSolariumProperties);
        restart();
        // Lets the work queued during the start finish before the frame is looked up.
        EventQueue.invokeAndWait(() -> { });
        assertEquals(new Rectangle(300, 200, 420, 380), frameOf("Deployment: Caf\u00e9").getBounds());
    }
}
