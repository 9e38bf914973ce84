package com.sun.spot.solarium.spotworld;

import com.sun.spot.client.SPOTWorldCommands;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The world of SPOTs as the GUI shows it: its views, and the radio indicators of the windows,
 * which show whether a base station is attached.
 */
public class SpotWorld {
    private static final List<String> VIEWS = Arrays.asList("Inspector View", "SPOT View", "Radio View");

    public Vector<String> getAvailableViews() {
        return new Vector<String>(VIEWS);
    }

    public boolean isValidView(String viewName) {
        return VIEWS.contains(viewName);
    }

    public Component getView(String viewName) {
        JPanel view = new JPanel(new BorderLayout());
        view.add(new JLabel(viewName), BorderLayout.PAGE_START);
        return view;
    }

    public void addBasestation(JLabel radioIndicator) {
        radioIndicator.setText(SPOTWorldCommands.baseStationAvailable() ? "Base station" : "No base station");
    }
}
