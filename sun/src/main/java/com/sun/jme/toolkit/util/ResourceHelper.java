/*
 * Reads a named resource through the given class loader into a String, and throws
 * IllegalArgumentException when the loader cannot find it.
 */
package com.sun.jme.toolkit.util;

import java.io.IOException;
import java.net.URL;

public class ResourceHelper {
    public static String getResourceContents(ClassLoader loader, String name)
        throws IOException {
        URL url = loader.getResource(name);
        if(url==null){
            throw new IllegalArgumentException("Resource "+name+" was not found");
        }
        return IOHelper.readFully(url);
    }
}
