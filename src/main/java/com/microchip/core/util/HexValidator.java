/*
 * Checks text as an unsigned hexadecimal (0x-prefixed) or decimal number within a bit limit, and
 * converts between a plain decimal string and a display form. validate accepts either form,
 * returns plain decimal and records which form matched in currentUnits. display turns that decimal
 * back into the recorded form, or into setUnits when one is set, and records the caret position.
 * compareTo compares two inputs numerically through validate, so the form shown by display follows
 * whichever input was validated last.
 */
package com.microchip.core.util;

import java.math.BigInteger;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HexValidator extends AValidator implements IValidatorComparator {
    protected static final String HEX_REGEX = "0x([\\da-fA-F]+)";
    protected static final String DECIMAL_REGEX = "[+]?(\\d+)";
    /**
     * Both patterns allow surrounding whitespace but nothing else; group 1 holds the digits
     * without the prefix or plus sign.
     */
    protected static final Pattern hexPattern = Pattern.compile("^\\s*"+ HEX_REGEX + "\\s*$");
    protected static final Pattern decimalPattern = Pattern.compile("^\\s*("+ DECIMAL_REGEX + ")\\s*$");

    protected Units setUnits;
    protected Units currentUnits = Units.HEX;
    protected int caretPosition = -1;
    /**
     * Maximum bit length a value may have; the default of 2 admits only 0 to 3.
     */
    protected Integer validBitCount = 2;
    private static final Logger LOGGER = Logger.getLogger(HexValidator.class.getName());

    public HexValidator() {
    }

    public HexValidator(Integer validBitSize) {
        validBitCount = validBitSize;
    }

    /**
     * A null string keeps the default of 2; text that is not an integer is logged and rethrown as
     * NumberFormatException.
     */
    public HexValidator(String validBitSize) {
        if (validBitSize != null) {
            try {
                validBitCount = Integer.parseInt(validBitSize);
            } catch (NumberFormatException ex) {
                LOGGER.log(Level.SEVERE, "Bit Count Bad. Use default value." + ex);
                throw new NumberFormatException("Bit Count Bad. Use default value." + ex);
            }
        }
    }

    @Override
    public String validate(String input) {
        // Lowercasing lets an upper-case 0X prefix match the hex pattern.
        input = input.toLowerCase();
        Matcher hexMatcher = hexPattern.matcher(input);
        if (hexMatcher.matches()) {
            currentUnits = Units.HEX;
            // Values are checked by bitLength, so with a limit of 8, "0x1F" gives 31 (5 bits) and
            // returns "31", while "0x1FF" (9 bits) returns null.
            BigInteger integer = new BigInteger(hexMatcher.group(1), 16);
            //Validate bitcount count is correct
            if (integer.bitLength() > validBitCount) {
                LOGGER.log(Level.FINE, "Input " + integer + "has too many bits (" + validBitCount + "): " + integer.bitCount());
                return null;
            } else {
                // This may seem redundant. However, the Decimal validation resolves the input. 
                // so strip the fluff from hexadecimal here. In otherwords, we are removing the "0x"
                return integer.toString();
            }
        }
        Matcher decimalMatcher = decimalPattern.matcher(input);
        if (decimalMatcher.matches()) {
            currentUnits = Units.DECIMAL;
            // Decimal input is normalised the same way, so "+007" returns "7".
            BigInteger integer = new BigInteger(decimalMatcher.group(1));
             //Validate bitcount count is correct
            if (integer.bitLength() > validBitCount) {
                LOGGER.log(Level.FINE, "Input " + integer + "has too many bits (" + validBitCount + "): " + integer.bitCount());
                return null;
            } else {
                return integer.toString();
            }
        }

        LOGGER.log(Level.FINE, "Input was not an unsigned decimal or hexadecimal number: \"" + input + "\"");
        return null;
    }

    @Override
    public String display(String value) {

        String displayString;

        if (value == null) {
            return null;
        }
        // An explicit unit from setUnits overrides the one inferred by the last validate call.
        if (setUnits != null) {
            currentUnits = setUnits;
        }
        try {
            switch (currentUnits) {
                case DECIMAL:
                    BigInteger integer = new BigInteger(value);
                    displayString = integer.toString();
                    break;
                case HEX:
                    integer = new BigInteger(value);
                    // For example, "31" is shown as "0x1F".
                    displayString = "0x" + integer.toString(16).toUpperCase();
                    break;
                default:
                    LOGGER.log(Level.FINE, "Unexpected units: " + currentUnits.name());
                    displayString = value;
                    break;
            }

        } catch (NumberFormatException ex) {
            displayString = value;
            // A value that is not a decimal integer is logged and rethrown, leaving caretPosition
            // unchanged.
            LOGGER.log(Level.SEVERE, "Invalid Value (" + value + ") used for hexadecimal field." + ex, ex);
            throw new NumberFormatException("Invalid Value (" + value + ") used for hexadecimal field." + ex);
        }
        // The caret goes after the last character of the shown text.
        caretPosition = displayString.length();
        return displayString;
    }

    @Override
    public int positionCaret() {
        return caretPosition;
    }

    /**
     * Returns null when either string fails validate, otherwise the sign of comparing the two
     * numbers; both calls also overwrite currentUnits, ending with the form of s2.
     */
    @Override
    public Integer compareTo(String s1, String s2) {
        String n1 = validate(s1);
        String n2 = validate(s2);
        if (n1 == null) {
            return null;
        }
        if (n2 == null) {
            return null;
        }

        BigInteger d1 = new BigInteger(n1);
        BigInteger d2 = new BigInteger(n2);

        return d1.compareTo(d2);

    }

    public void setUnits(Units units) {
        setUnits = units;
    }

    public enum Units {
        DECIMAL,
        HEX
    }

    public void setValidCount(Integer bitSize) {
        validBitCount = bitSize;
    }
}
