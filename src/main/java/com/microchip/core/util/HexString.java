/*
 * Turns a 0x-prefixed hex string into its decimal string; any other input is returned trimmed and
 * unconverted.
 */
package com.microchip.core.util;

public class HexString {

    private static final String HEX_PREFIX = "0x";

    public static String getDecimalString(String hexString) {
        String retValStr;
        hexString = hexString.trim();
        // "0x12" gives "18", but uppercase "0X" is not matched.
        if (hexString.contains(HEX_PREFIX)) {
            long i = Long.parseLong(hexString.substring(HEX_PREFIX.length()), 16);
            retValStr = Long.toString(i);
        } else {
           retValStr = hexString;
        }
        return retValStr;
    }
}
