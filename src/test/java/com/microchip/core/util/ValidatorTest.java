/*
 * Unit tests for the text validators. HexValidator takes hex or decimal within a bit width and
 * remembers which form it last saw, for display. HexOnlyValidator takes only 0x input between a
 * minimum and maximum bit count. NumericalValidator bounds the value itself, and IPValidator
 * normalises dotted addresses. Every refusal checked here comes back as null.
 */
package com.microchip.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class ValidatorTest {

    @Test
    void hexInputGivesItsDecimalValue() {
        // Surrounding spaces and mixed letter case are accepted. 0xFF is 255, the largest value 8
        // bits hold, and validate answers in decimal.
        assertEquals("255", new HexValidator(8).validate(" 0xfF "));
    }

    @Test
    void decimalInputIsKept() {
        assertEquals("200", new HexValidator(8).validate("200"));
    }

    @Test
    void valueWiderThanTheBitCountIsRefused() {
        HexValidator validator = new HexValidator(8);
        // 0x100 and 256 are both 256, which needs 9 bits, so either spelling is refused.
        assertNull(validator.validate("0x100"));
        assertNull(validator.validate("256"));
    }

    @Test
    void displayShowsHexAfterHexInput() {
        HexValidator validator = new HexValidator(8);
        // The validator keeps the form of its last validate input, so display turns the decimal 31
        // back into 0x1F with upper-case digits.
        validator.validate("0x1f");
        assertEquals("0x1F", validator.display("31"));
    }

    @Test
    void displayShowsDecimalAfterDecimalInput() {
        HexValidator validator = new HexValidator(8);
        validator.validate("31");
        assertEquals("31", validator.display("31"));
    }

    @Test
    void compareToWithABadValueGivesNull() {
        assertNull(new HexValidator(8).compareTo("0x10", "ten"));
    }

    @Test
    void hexOnlyRefusesFewerBitsThanTheMinimum() {
        HexOnlyValidator validator = new HexOnlyValidator();
        validator.setMinBitCount(4);
        // 0x7 needs 3 bits and 0x8 needs 4, so only 0x8 passes. Unlike HexValidator, the accepted
        // value comes back in hex.
        assertNull(validator.validate("0x7"));
        assertEquals("0x8", validator.validate("0x8"));
    }

    @Test
    void hexOnlyRefusesMoreBitsThanTheMaximum() {
        HexOnlyValidator validator = new HexOnlyValidator();
        validator.setMaxBitCount(8);
        assertEquals("0xFF", validator.validate("0xff"));
        assertNull(validator.validate("0x100"));
    }

    @Test
    void hexOnlyRefusesDecimal() {
        assertNull(new HexOnlyValidator().validate("12"));
    }

    @Test
    void numericalLimitsTheValueNotTheBits() {
        NumericalValidator validator = new NumericalValidator();
        validator.setValidCount(100);
        assertEquals("100", validator.validate("100"));
        // 0x65 is 101, one over the limit of 100, so hex input is read as a value and refused.
        assertNull(validator.validate("0x65"));
    }

    @Test
    void numericalRefusesTextWithAPercentSign() {
        assertNull(new NumericalValidator().validate("5%"));
    }

    @Test
    void ipAddressIsGivenInDottedForm() {
        // Spaces are trimmed and leading zeros are dropped from each part.
        assertEquals("127.0.0.1", new IPValidator().validate(" 127.000.0.01 "));
    }

    @Test
    void ipPartAbove255IsRefused() {
        assertNull(new IPValidator().validate("127.0.0.256"));
    }

    @Test
    void emptyIpFieldIsRefused() {
        assertNull(new IPValidator().validate(""));
    }
}
