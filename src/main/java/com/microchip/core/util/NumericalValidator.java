/*
 * Accepts an unsigned number written in hexadecimal or decimal, using the patterns, limit and
 * currentUnits inherited from HexValidator. It returns the number as plain decimal text, or null
 * when the input does not parse or exceeds the limit. The limit check compares the value itself
 * with validBitCount, so with validBitCount 32 the input "0x20" passes and "0x21" is rejected.
 */
package com.microchip.core.util;

import java.math.BigInteger;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;

/**
 * Validate a number in decimal or hexadecimal whose int value is no greater than validBitCount.
 */
public class NumericalValidator extends HexValidator {

    private static final Logger LOGGER = Logger.getLogger(NumericalValidator.class.getName());
    
    @Override
    public String validate(String input) {         
        input = input.toLowerCase();
        Matcher hexMatcher = hexPattern.matcher(input);
        if (hexMatcher.matches()) {
        //Hex format.
        currentUnits = Units.HEX;
        BigInteger integer = new BigInteger(hexMatcher.group(1), 16);
        if (integer.compareTo(BigInteger.valueOf(validBitCount)) > 0) {
            LOGGER.log(Level.FINE, "Input " + integer + "has too many bits (" + validBitCount + "): " + integer.bitCount());
            return null;
        }
        // Hex input comes back in decimal, for example "0x1f" returns "31".
        return integer.toString();
        }
        
        Matcher decimalMatcher = decimalPattern.matcher(input);
	if (decimalMatcher.matches()) {
        //Decimal Format
        currentUnits = Units.DECIMAL;
        BigInteger integer = new BigInteger(decimalMatcher.group(1));
        if (integer.compareTo(BigInteger.valueOf(validBitCount)) > 0) {
            LOGGER.log(Level.FINE, "Input " + integer + "has too many bits (" + validBitCount + "): " + integer.bitCount());
            return null;
        }
        // Parsing drops leading zeros, so an input such as "007" that matches the pattern returns
        // "7".
        return integer.toString();
	}
        LOGGER.log(Level.FINE, String.format("Input was not an unsigned decimal or hexadecimal number: \"%s\"", input));
        return null;
    }

}
