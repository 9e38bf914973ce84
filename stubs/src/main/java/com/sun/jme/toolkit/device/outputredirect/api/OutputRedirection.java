/* Stand-in for the device side of the toolkit (outside code): only the members the proxy calls. */
package com.sun.jme.toolkit.device.outputredirect.api;

/** Ports on which the device serves its stdout and stderr; -1 when it has none. */
public interface OutputRedirection {
    int getStdoutPortNumber();

    int getStderrPortNumber();
}
