package com.sun.spot.solarium.gui;

import com.sun.spot.solarium.spotworld.SpotWorld;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The bar at the bottom of a window; it shows whether the world has a base station.
 */
public class StatusBar extends JPanel {
    private final JLabel radioIndicator = new JLabel();
    private SpotWorld world;

    public StatusBar() {
        super(new FlowLayout(FlowLayout.LEADING));
        add(radioIndicator);
    }

    public void setWorld(SpotWorld world) {
        this.world = world;
    }

    public JLabel getRadioIndicator() {
        return radioIndicator;
    }
}
