package com.selvibex.core.utils;

/**
 * Emptiness checks for text fields and values.
 */
public class ValidUtils {

    /**
     * True for a string that is not null and holds more than white space.
     */
    public static boolean isNotEmptyString(String value) {
        return value != null && value.trim().length() != 0;
    }

    public static boolean isEmptyString(String value) {
        return !isNotEmptyString(value);
    }

    /**
     * True when any of the values is empty.
     */
    public static boolean checkTextFieldsOnEmpty(String... values) {
        for (String value : values) {
            if (isEmptyString(value)) {
                return true;
            }
        }
        return false;
    }
}
