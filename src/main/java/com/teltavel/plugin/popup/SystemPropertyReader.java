package com.teltavel.plugin.popup;

/**
 * Reads the system's build properties.
 */
public class SystemPropertyReader {

    /**
     * The property's value, or "" when it is unset or cannot be read.
     */
    public String getSystemProperty(String key) {
        try {
            // The class is not public API, so it is reached by name.
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            // A static method, hence the null receiver; "" is the default for an unset key.
            Object value = systemProperties.getMethod("get", String.class, String.class).invoke(null, key, "");
            return value == null ? "" : (String) value;
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
            return "";
        }
    }
}
