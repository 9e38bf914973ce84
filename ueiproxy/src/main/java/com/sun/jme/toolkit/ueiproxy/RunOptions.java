package com.sun.jme.toolkit.ueiproxy;

/**
 * How an application is run: in the debugger (optionally suspended at start) and/or profiled.
 */
public class RunOptions {

    private final boolean debug, suspend, profile;

    public RunOptions(boolean debug, boolean suspend, boolean profile) {
        this.debug = debug;
        this.suspend = suspend;
        this.profile = profile;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isSuspend() {
        return suspend;
    }

    public boolean isProfile() {
        return profile;
    }
}
