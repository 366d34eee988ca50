package com.microchip.core.util;

/**
 * Compares two strings and returns the outcome as an Integer.
 */
public interface IValidatorComparator {
    Integer compareTo(String first, String second);
}
