package com.sun.jme.toolkit.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class IOHelper {
    /**
     * Returns the whole content of the URL as UTF-8 text.
     */
    public static String readFully(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
