/*
 * Tracks the open deployments in a shared list and builds each one's pane from its file.
 * newCommand asks for a name, creates the empty file and opens the deployment; openCommand picks a
 * file, loads its lines and opens it. Both go through lookupDeployment and then the portal, which
 * shows an existing pane rather than opening another.
 */
package com.sun.spot.solarium.gui.views.deployment;

import com.sun.spot.solarium.gui.SpotWorldPortal;
import com.sun.spot.solarium.spotworld.common.LocaleUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/**
 * A named list of applications to deploy, kept one per line in NAME.deployment under the
 * deployments folder of the user's home. The open deployments are listed in the View menu.
 */
public class Deployment {
    private static final File FOLDER = new File(System.getProperty("user.home"), "deployments");
    /**
     * Vector methods are synchronized; loops here always run over a copy, so close can remove
     * entries while looping.
     */
    private static final Vector<Deployment> deployments = new Vector<Deployment>();
    private final String name;
    private final JList<String> applications = new JList<String>();

    private Deployment(String name) {
        this.name = name;
        deployments.add(this);
    }

    public static void newCommand() {
        String name = JOptionPane.showInputDialog(LocaleUtil.getString("name"));
        if (name != null && name.trim().length() > 0) {
            try {
                FOLDER.mkdirs();
                // Because the file now exists, lookupDeployment returns a deployment here rather
                // than null.
                getFileFor(name).createNewFile();
                SpotWorldPortal.getInstance().addDeployment(lookupDeployment(name.trim()));
            } catch (IOException ex) {
                System.out.println("Failed to create deployment " + name + " - " + ex);
            }
        }
    }

    private static File getFileFor(String name) {
        // Names are trimmed here too, so " Lab " and "Lab" both map to the file Lab.deployment.
        return new File(FOLDER, name.trim() + ".deployment");
    }

    public static void openCommand() {
        JFileChooser chooser = new JFileChooser(FOLDER);
        if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
            String fileName = chooser.getSelectedFile().getName();
            // The suffix is dropped only at the end, so a.deployment.deployment looks up the name
            // "a.deployment".
            Deployment d = lookupDeployment(fileName.replaceFirst("\\.deployment$", ""));
            try {
                d.load();
                SpotWorldPortal.getInstance().addDeployment(d);
            } catch (Exception ex) {
                System.out.println("Failed to load " + fileName + " - " + ex);
            }
        }
    }

    public static int getNumberDeployments() {
        return deployments.size();
    }

    public static List<Deployment> getDeploymentList() {
        return new Vector<Deployment>(deployments);
    }

    /**
     * Closes the open deployment whose pane has this title.
     */
    public static void close(String title) {
        // Looping over a copy lets removal happen mid-loop without a
        // ConcurrentModificationException; every entry with that title is removed.
        for (Deployment d : getDeploymentList())
            if (d.getTitle().equals(title))
                deployments.remove(d);
    }

    /**
     * The open deployment of that name, else one for its file, or null when it has no file.
     */
    public static Deployment lookupDeployment(String name) {
        for (Deployment d : getDeploymentList())
            if (d.name.equals(name))
                return d;
        // A new deployment adds itself to the list in its constructor, so a second lookup of the
        // same name finds it.
        return getFileFor(name).isFile() ? new Deployment(name) : null;
    }

    public void load() throws IOException {
        // Each line of the file becomes one list entry; Files.readAllLines reads it as UTF-8.
        applications.setListData(new Vector<String>(Files.readAllLines(getFileFor(name).toPath())));
    }

    public String getTitle() {
        return "Deployment: " + name;
    }

    public String getMenuName() {
        return name;
    }

    public JScrollPane getView() {
        return new JScrollPane(applications);
    }
}
