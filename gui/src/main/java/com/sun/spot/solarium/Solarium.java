package com.sun.spot.solarium;

import com.sun.spot.solarium.gui.DockingFrameUtilities;

import java.awt.EventQueue;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The program: its properties are kept in a file (the solarium.properties setting, by default
 * .solarium.properties in the user's home) so the layout comes back on the next start.
 */
public class Solarium {
    private static Solarium instance;
    private final File file = new File(System.getProperty("solarium.properties",
            System.getProperty("user.home") + File.separator + ".solarium.properties"));
    private final Properties properties = new Properties();

    private Solarium() {
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        } catch (IOException ex) {
            // first start: no properties yet
        }
    }

    public static synchronized Solarium getInstance() {
        if (instance == null)
            instance = new Solarium();
        return instance;
    }

    public String getSolariumProperty(String key) {
        return properties.getProperty(key);
    }

    public String getSolariumProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    public void setSolariumProperty(String key, String value) {
        properties.setProperty(key, value);
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, "Solarium");
        } catch (IOException ex) {
            System.out.println("Error writing " + file + ": " + ex);
        }
    }

    /**
     * Saves the layout and the shown views, then ends the program.
     */
    public void exit() {
        DockingFrameUtilities.setAllSolariumProperties();
        System.exit(0);
    }

    public static void main(String[] args) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                DockingFrameUtilities.init();
                DockingFrameUtilities.setup();
            }
        });
    }
}
