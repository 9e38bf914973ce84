package com.sun.jme.toolkit.ueiproxy;

/**
 * Any failure of the proxy, as its callers see it.
 */
public class UeiProxyException extends Exception {

    public UeiProxyException(String message) {
        super(message);
    }

    public UeiProxyException(String message, Throwable cause) {
        super(message, cause);
    }
}
