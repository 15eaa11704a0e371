package cn.com.talrolor.sms.protocol.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Reads the systemConstant bundle. A missing key or bundle gives null or the default, never an
 * exception, since classes read these values in static fields.
 */
public class SystemMessage {
    private static final String BUNDLE_NAME = "systemConstant";

    public static String getString(String key) {
        try {
            return ResourceBundle.getBundle(BUNDLE_NAME).getString(key);
        } catch (MissingResourceException e) {
            return null;
        }
    }

    public static String getString(String key, String defaultValue) {
        String value = getString(key);
        return value == null ? defaultValue : value;
    }

    public static int getInteger(String key, int defaultValue) {
        String value = getString(key);
        return value == null || value.trim().isEmpty() ? defaultValue : Integer.parseInt(value.trim());
    }
}
