/*
 * Returns texts by key from the Strings bundle, loaded once, at class initialisation, for the
 * default locale.
 */
package com.sun.spot.solarium.spotworld.common;

import java.util.ResourceBundle;

public class LocaleUtil {
    private static final ResourceBundle STRINGS =
            ResourceBundle.getBundle("com.sun.spot.solarium.spotworld.common.Strings");

    public static String getString(String key) {
        return STRINGS.getString(key);
    }
}
