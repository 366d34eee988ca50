/*
 * Checks unsigned hexadecimal text such as " 0x00ff " and normalizes it to "0x" plus uppercase
 * digits with no leading zeros. Input is accepted only when its bit length lies between
 * minBitCount and maxBitCount. validate parses the text and checks the range. compareTo runs both
 * inputs through validate and compares the numbers. display reformats a stored value and records
 * where the caret should go; currentUnits and caretPosition are instance state written by these
 * calls, so positionCaret reports the result of the latest display.
 */
package com.microchip.core.util;

import java.math.BigInteger;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Validate a number in hexadecimal only.
 * Limit to the range minBitCount..maxBitCount.
 */
public class HexOnlyValidator extends AValidator implements IValidatorComparator {
    private static final String HEX_REGEX = "0x([\\da-fA-F]+)";
  
    /**
     * Anchored at both ends, with whitespace allowed around the number. The prefix must be a
     * lowercase "0x": validate lowercases first, but display does not, so "0X12" makes display
     * return an empty string.
     */
    private static final Pattern hexPattern = Pattern.compile("^\\s*" + HEX_REGEX + "\\s*$");
  
    private Units setUnits;
    
    private Units currentUnits = Units.HEX;
    /**
     * Stays -1 until display formats a matching value.
     */
    private int caretPosition = -1;
    /**
     * Compared with BigInteger.bitLength, so 0xFFFFFFFF (32 bits) passes the default and
     * 0x100000000 (33 bits) fails.
     */
    private Integer maxBitCount = 32;
    private Integer minBitCount = 0;
 
    private static final Logger LOGGER = Logger.getLogger(HexOnlyValidator.class.getName());

    public HexOnlyValidator() {
    }
  
    public HexOnlyValidator(Integer validBitSize) {
        maxBitCount = validBitSize;
    }
  
    /**
     * A null argument keeps the default of 32; text that is not an integer is logged and rethrown
     * as NumberFormatException.
     */
    public HexOnlyValidator(String validBitSize) {
    if(validBitSize != null){
        try {
            maxBitCount = Integer.parseInt(validBitSize);
        }
        catch (NumberFormatException ex) {
            maxBitCount = 32;
            LOGGER.log(Level.SEVERE, "Max Bit Count Bad. Use value of 32." + ex.toString(), ex);
            throw new NumberFormatException("Max Bit Count Bad. Use value of 32." + ex);              
        }
    }
    }
  
    @Override
    public String validate(String input) {
       input = input.toLowerCase();

       Matcher hexMatcher = hexPattern.matcher(input);
       
       // Check for allowed Hex
        if (hexMatcher.matches()) {
            //Hex format.
            currentUnits = Units.HEX;
            BigInteger integer = new BigInteger(hexMatcher.group(1), 16);
            // With the default minimum of 0, only the upper bound can reject a value, since zero
            // has bit length 0. Example: "0x00ff" parses to 255 with bit length 8 and returns
            // "0xFF".
            if (integer.bitLength() > maxBitCount  ||
                    integer.bitLength() < minBitCount) {
                //Bit length out of range.
                LOGGER.log(Level.FINE, "Input more than " + maxBitCount + " :" + integer);
                return null;
            }
            return "0x"+integer.toString(16).toUpperCase();
        } else {
            LOGGER.log(Level.FINE, String.format("Input was not an unsigned decimal or hexadecimal number: \"%s\"", input));
            return null;                       
            }
    }
  
 
    
    @Override
    public String display(String value) {
        if (value == null) {
            return null;
        }
        String displayString = "";
        Matcher hexMatcher = hexPattern.matcher(value);          
            if (hexMatcher.matches()) {
                //We came in Hex
                currentUnits = Units.HEX;
                try{
                    BigInteger integer = new BigInteger(hexMatcher.group(1), 16);
                    displayString = "0x"+integer.toString(16).toUpperCase();
                }
                catch (NumberFormatException ex) {
                    //Log the bad value and rethrow.
                    displayString = value;
                    LOGGER.log(Level.SEVERE, "Invalid Value (" + value + ") used for hexadecimal field." + ex);
                    throw new NumberFormatException("Invalid Value (" + value + ") used for hexadecimal field." + ex);                   
                }               
                // The caret goes after the last character, for example 4 for "0xFF"; a
                // non-matching value leaves it unchanged.
                caretPosition = displayString.length();
            }
        return displayString;
    }
    
    @Override
    public int positionCaret() {
        return caretPosition;
    }


    @Override
    public Integer compareTo(String first, String second) {
      String n1 = validate(first);
      String n2 = validate(second);
  
      // If either input fails validation, the result is null instead of an ordering.
      if (n1 == null) {
        return null;
      }
      if (n2 == null) {
  
        return null;
      }
      // validate() returns "0x"-prefixed hex strings
      BigInteger d1 = new BigInteger(n1.substring(2), 16);
      BigInteger d2 = new BigInteger(n2.substring(2), 16);
 
      // Yields -1, 0 or 1; for example "0x0A" against "0xa" gives 0 because both normalize to 10.
      return d1.compareTo(d2);
    }
  
    public void setUnits(Units units) {
        setUnits = units;
    }
  
    public static enum Units {
        DECIMAL, HEX;
    }

    /**
     * @param bitCount the maxBitCount to set
     */
    public void setMaxBitCount(int bitCount) {
        maxBitCount = bitCount;
    }

    /**
     * @param bitCount the minBitCount to set
     */
    public void setMinBitCount(int bitCount) {
        minBitCount = bitCount;
    }    
}
