/*
 * Declares one void operation per kind of injected event: resume, Jcov, system, shutdown, switch
 * state, rotation and three key actions.
 */
package com.sun.jme.emulator.events.spi;

public interface EventManagerSpiMBean {

    public void injectResumeEvent();

    public void injectJcovEvent();

    public void injectSystemEvent(int eventType);

    public void injectShutdownEvent();

    public void injectSwitchStateEvent(int sw);

    public void injectRotateEvent(int angle);

    /**
     * Press, repeat and release share one parameter list, so the same key data fits each.
     */
    public void injectKeyPressedEvent(boolean systemKey, int keyCode,
            int keyChar, int modifiers, int scanCode);

    public void injectKeyRepeatedEvent(boolean systemKey, int keyCode,
            int keyChar, int modifiers, int scanCode);

    public void injectKeyReleasedEvent(boolean systemKey, int keyCode,
            int keyChar, int modifiers, int scanCode);
}
