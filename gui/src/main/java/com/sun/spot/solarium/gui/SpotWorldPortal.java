/*
 * Holds one shared world of SPOTs and places its views and the deployments' lists as new panes
 * through DockingFrameUtilities; it also builds a window's menu bar from the View and Windows
 * menus made there.
 */
package com.sun.spot.solarium.gui;

import com.sun.spot.solarium.gui.views.deployment.Deployment;
import com.sun.spot.solarium.spotworld.SpotWorld;

import javax.swing.JMenuBar;

/**
 * Joins the world's views and the deployments to the docking frames.
 */
public class SpotWorldPortal {
    private static SpotWorldPortal instance;
    private final SpotWorld world = new SpotWorld();

    public static synchronized SpotWorldPortal getInstance() {
        if (instance == null)
            instance = new SpotWorldPortal();
        return instance;
    }

    public SpotWorld getWorld() {
        return world;
    }

    public JMenuBar createMenuBar() {
        JMenuBar mb = new JMenuBar();
        DockingFrameUtilities.makeViewMenu(mb);
        DockingFrameUtilities.makeWindowsMenu(mb);
        return mb;
    }

    public void addView(String viewName) {
        DockingFrameUtilities.displayNewPane(world.getView(viewName), viewName, 10, 30, 600, 600, true);
    }

    /**
     * Shows the deployment's pane, opening it when it has none.
     */
    public void addDeployment(Deployment deployment) {
        // When showView returns true for the title, nothing new is made; otherwise a 400 by 400
        // pane at 10, 30 opens with the deployment's list.
        if (!DockingFrameUtilities.showView(deployment.getTitle(), true))
            DockingFrameUtilities.displayNewPane(deployment.getView(), deployment.getTitle(), 10, 30, 400, 400, true);
    }
}
