package com.sun.jme.toolkit.ueiproxy;

import java.nio.charset.StandardCharsets;

/**
 * Makes a URL or path safe to hand to a device: spaces, control and non-ASCII characters become
 * %XX escapes of their UTF-8 bytes.
 */
public final class Encoder {

    private Encoder() {
    }

    public static String encode(String url) {
        StringBuilder result = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c <= ' ' || c >= 127) {
                result.append(String.format("%%%02X", c));
            } else {
                result.append((char) c);
            }
        }
        return result.toString();
    }
}
