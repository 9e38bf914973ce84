/*
 * Exercises the application manager helper against an in-process Device, wired through the real
 * registry, connector and controller manager. Each test starts with one device registered as Phone
 * and set CONNECTED. Device output is read from a captured System.out. Tasks the helper starts are
 * awaited through the shared TaskManager.
 */
package com.sun.jme.toolkit.ueiproxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.jme.toolkit.device.appmanager.AppManagerException;
import com.sun.jme.toolkit.deviceRegistry.api.DeviceManager;
import com.sun.jme.toolkit.deviceRegistry.api.DeviceRegistration;
import com.sun.jme.toolkit.deviceRegistry.api.DeviceState;
import com.sun.jme.toolkit.deviceRegistry.api.DeviceStateManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import device.Device;

public class AppManagerHelperTest {
    /**
     * The real console, put back after each test.
     */
    private final PrintStream out = System.out;
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    private final DeviceManager devices = new DeviceManager();
    private final DeviceStateManager states = new DeviceStateManager();
    private final DeviceControllerManager controllers = new DeviceControllerManager();
    private final TaskManager tasks = new TaskManager();
    private final AppManagerHelper helper = new AppManagerHelper();
    private Device device;
    /**
     * The partial flag passed to the most recent install, recorded by the Device subclass.
     */
    private boolean partialResolution;
    private int deviceId;

    @Before
    public void wire() throws Exception {
        // Device output printed to System.out lands in console, which the tests search as text.
        System.setOut(new PrintStream(console, true));
        device = new Device() {
            @Override
            public synchronized int installMIDletSuite(String url, boolean partial) throws AppManagerException {
                partialResolution = partial;
                return super.installMIDletSuite(url, partial);
            }
        };
        DeviceManagerConnector connector = new DeviceManagerConnector();
        connector.setDeviceManager(devices);
        connector.setDeviceStateManager(states);
        connector.setDeviceAdapter(device);
        controllers.setDeviceManagerConnector(connector);
        controllers.setDeviceConnectionFactory(device);
        controllers.start();
        helper.setTaskManager(tasks);
        deviceId = devices.registerDevice(new DeviceRegistration("Phone"));
        states.setDeviceState(deviceId, DeviceState.CONNECTED);
    }

    @After
    public void restore() {
        System.setOut(out);
    }

    /**
     * Each call makes a new temporary directory holding a jar whose name contains a space. The
     * known bytes let tests compare what was installed.
     */
    private File suite() throws Exception {
        File suite = new File(Files.createTempDirectory("suite").toFile(), "my suite.jar");
        Files.write(suite.toPath(), "suite bytes".getBytes());
        return suite;
    }

    @Test(timeout = 20000)
    public void installRunAndRemoveASuite() throws Exception {
        // The id is passed as a string here, the form getRegisteredDeviceId parses; the other
        // tests use the int overload.
        DeviceController controller = controllers.getOrCreateDeviceController(Integer.toString(deviceId), new String[0]);
        int suiteId = helper.installMIDletSuite(controller, device, suite().getPath(), false);
        assertArrayEquals("suite bytes".getBytes(), device.getSuite(suiteId));

        helper.runMIDletSuite(controller, device, Integer.toString(suiteId), "Hello", new RunOptions(true, true, true));
        // Waits until the run task started by the helper has finished before the console is read.
        tasks.waitForTasks();
        // With debug, suspend and profile all set, the expected flags are 7; with debug off below,
        // they are 4.
        assertTrue(console.toString(), console.toString().contains("Running Hello of suite " + suiteId + " (flags 7)"));

        helper.removeMIDletSuite(device, Integer.toString(suiteId));
        assertNull(device.getSuite(suiteId));

        // Execute installs a fresh copy, which takes the next suite id, and must install it
        // without partial resolution.
        helper.executeMIDletSuite(controller, device, suite().getPath(), false, "Again", new RunOptions(false, true, true));
        assertFalse(partialResolution);
        tasks.waitForTasks();
        assertTrue(console.toString(), console.toString().contains("Running Again of suite " + (suiteId + 1) + " (flags 4)"));

        // The autotester installs from a file: URL, and its suite is the third one, with id
        // suiteId + 2.
        helper.launchAutotester(device, "file:" + suite().getPath(), "-all");
        assertArrayEquals("suite bytes".getBytes(), device.getSuite(suiteId + 2));
    }

    @Test(timeout = 20000)
    public void outputShownAgainAfterHidingCarriesTheNextRun() throws Exception {
        DeviceController controller = controllers.getOrCreateDeviceController(deviceId, new String[0]);
        int suiteId = helper.installMIDletSuite(controller, device, suite().getPath(), false);
        // Showing, hiding and showing again must still carry the output of each later run to the
        // console.
        controller.showDeviceOutput();
        controller.hideDeviceOutput();
        controller.showDeviceOutput();
        for (int run = 1; run <= 3; run++) {
            device.runMIDletSuite(suiteId, "Run" + run, 0);
            // Polls until each run's line appears; the 20-second timeout fails the test if one
            // never does.
            while (!console.toString().contains("Running Run" + run + " of suite")) {
                Thread.sleep(100);
            }
        }
    }

    @Test
    public void installFailureCarriesTheTranslatedMessage() throws Exception {
        DeviceController controller = controllers.getOrCreateDeviceController(deviceId, new String[0]);
        try {
            // A path with no file makes the install fail. The cause's message starts with the text
            // ExceptionTranslator puts before every install failure.
            helper.installMIDletSuite(controller, device, "missing/suite.jar", false);
            fail();
        } catch (UeiProxyException ex) {
            assertTrue(ex.getCause().getMessage(),
                    ex.getCause().getMessage().startsWith("The device could not install the application: "));
        }
    }

    @Test(timeout = 20000)
    public void cdcTaskFinishesWhenTheDeviceReportsItsApplication() throws Exception {
        DeviceController controller = controllers.getOrCreateDeviceController(deviceId, new String[0]);
        int suiteId = helper.installMIDletSuite(controller, device, suite().getPath(), false);
        CdcRunningAppTask task = new CdcRunningAppTask(controller, device);
        // The suite is run directly on the device; the task learns the application id only
        // afterwards.
        device.runMIDletSuite(suiteId, "Main", 0);
        task.setApplicationId(suiteId);
        tasks.started(task);
        // Returns once Task.waitFinished sees isFinished true after being woken by notifyFinished.
        tasks.waitForTasks();
        assertTrue(task.isFinished());
    }

    @Test
    public void unregisteredDeviceStopsItsController() throws Exception {
        DeviceController controller = controllers.getOrCreateDeviceController(deviceId, new String[0]);
        assertSame(controller, controllers.getOrCreateDeviceController(deviceId, new String[0]));
        // The registry's unregister event must stop this controller, and the next request must
        // build a new one.
        devices.unregisterDevice(deviceId);
        assertTrue(controller.isStopped());
        assertNotSame(controller, controllers.getOrCreateDeviceController(deviceId, new String[0]));
        // The state manager still holds CONNECTED for this id, because unregistering does not
        // clear states. So AVAILABLE is a change, and a controller is then refused as not
        // connected.
        states.setDeviceState(deviceId, DeviceState.AVAILABLE);
        try {
            controllers.getOrCreateDeviceController(deviceId, new String[0]);
            fail();
        } catch (UeiProxyException ex) {
            assertEquals("Device " + deviceId + " is not connected!", ex.getMessage());
        }
    }
}
