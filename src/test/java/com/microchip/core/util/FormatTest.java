/*
 * Checks the text helpers for hex numbers, times and frequencies, each against a few
 * value-and-text pairs.
 */
package com.microchip.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class FormatTest {

    @ParameterizedTest
    @CsvSource({"' 0x1F ', 31", "42, 42"})
    void hexStringGivesDecimalAndKeepsOtherText(String text, String decimal) {
        // The quoted case keeps its spaces, so ' 0x1F ' must still give 31, while 42 without a
        // prefix comes back unchanged.
        assertEquals(decimal, HexString.getDecimalString(text));
    }

    @ParameterizedTest
    @CsvSource({"1.5, 1.5 s", "0.0025, 2.5 ms", "0.0000025, 2.5 us", "0.0000000025, 2.5 ns", "0, 0.0 ns"})
    void timeIsShownInTheLargestUnitBelowIt(double seconds, String text) {
        assertEquals(text, TimeSliceDisplay.getDoubleToStringTime(seconds, 4));
    }

    @ParameterizedTest
    @CsvSource({"1.5 s, 1.5", "2.5 ms, 0.0025", "2.5 us, 0.0000025", "3 ns, 0.000000003", "5 h, 0", "5, 0"})
    void timeTextIsReadBackInSeconds(String text, double seconds) {
        // A text with an unknown unit such as h, or with no unit, reads back as 0.
        assertEquals(seconds, TimeSliceDisplay.getStringToDoubleTimeSecs(text, 9));
    }

    @Test
    void timeTextKeepsItsDigitsAtALowPrecision() {
        assertEquals(0.0000025, TimeSliceDisplay.getStringToDoubleTimeSecs("2.5 us", 4));
    }

    @ParameterizedTest
    @CsvSource({"500, 500.0 Hz", "1500, 1.5 kHz", "2345678, 2.3457 MHz"})
    void frequencyIsShownInHzKhzOrMhz(double hertz, String text) {
        // 1500 Hz is shown as 1.5 kHz, and 2345678 Hz is rounded to 2.3457 MHz.
        assertEquals(text, FrequencyDisplay.toString(hertz));
    }
}
