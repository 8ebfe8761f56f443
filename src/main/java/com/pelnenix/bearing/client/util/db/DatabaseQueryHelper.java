package com.pelnenix.bearing.client.util.db;

public class DatabaseQueryHelper {

    /**
     * SQLite hands booleans back as 0 and 1, so "1" and "true" are true and anything else,
     * null included, is false.
     */
    public static boolean convertStringToBoolean(String value) {
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }
}
