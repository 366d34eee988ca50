/*
 * Scales a frequency in hertz to Hz, kHz or MHz and rounds it with
 * TimeSliceDisplay.roundNDecimals, at four decimals by default.
 */
package com.microchip.core.util;

public final class FrequencyDisplay {
    private static final int defaultPrecision = 4;

    public static String toString(double value) {
        return toString(value, defaultPrecision);
    }

    public static String toString(double value, int precision) {
        String unit = " Hz";
        // For example, 2500000 becomes 2.5 MHz, 1500 becomes 1.5 kHz, and negative values stay in
        // Hz.
        if (value >= 1E6) {
            value = value / 1E6;
            unit = " MHz";
        } else if (value >= 1E3) {
            value = value / 1E3;
            unit = " kHz";
        }
        return Double.toString(TimeSliceDisplay.roundNDecimals(value, precision)) + unit;
    }
}
