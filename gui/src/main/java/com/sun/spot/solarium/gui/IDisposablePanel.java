package com.sun.spot.solarium.gui;

/**
 * A pane's content that frees what it holds when its pane is removed.
 */
public interface IDisposablePanel {
    void dispose();
}
