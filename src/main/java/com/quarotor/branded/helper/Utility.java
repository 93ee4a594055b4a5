/*
 * A static string helper: truncate("abcdef", 3) gives "abc", a shorter value comes back unchanged,
 * and a null value throws.
 */
package com.quarotor.branded.helper;

public class Utility {
    /** Returns the value cut to at most maxLength characters. */
    public static String truncate(String value, int maxLength) {
        return value.length() > maxLength ? value.substring(0, maxLength) : value;
    }
}
