package com.microchip.core.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class TimeSliceDisplay {

    /**
     * Picks the unit from how many times value must be multiplied by 10 to reach 1. For 0.00025
     * that is 4, giving "250.0 us". Zero and negatives skip the count and always use ns.
     */
    public static String getDoubleToStringTime(double value, int decimalPrecision) {
        int decimalPlaces = 0;
        if (value > 0.0) {
            double tempReal = value;
            //count the decimal places needed to bring the value up to at least 1
            while (tempReal < 1.0) {
                tempReal *= 10;// add more zero
                decimalPlaces++;
            }
        } else {
            decimalPlaces = 7;
        }

        String unit;
        if (decimalPlaces == 0) {//decimalPlaces == 0 means that the value is greater or equal to 1
            unit = " s";
            value = roundNDecimals(value, decimalPrecision);
        } else if (decimalPlaces > 6) {//decimalPlaces > 6 means that the values are less than 1 * 10 ^ -6
            unit = " ns";// show ns values
            value = roundNDecimals(value * 1000000000.0d, decimalPrecision);
        } else if (decimalPlaces > 3) {//decimalPlaces > 3 means that the values are less than 1 * 10 ^ -3
            unit = " us";
            value = roundNDecimals(value * 1000000.0d, decimalPrecision);
        } else { //values greater than 1 * 10 ^ -3
            unit = " ms";
            value = roundNDecimals(value * 1000.0d, decimalPrecision);
        }
        return value + unit;
    }

    public static double roundNDecimals(double d, int decimalPrecision) {
        String precisionFormat = "#.#";
        // Precision 3 gives "#.###". A precision of 0 or less still gives one decimal.
        while (--decimalPrecision > 0) {
            precisionFormat += "#";
        }

        DecimalFormat df = new DecimalFormat(precisionFormat);
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        // Forces '.' so Double.valueOf can parse the result under any default locale.
        dfs.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(dfs);
        return Double.valueOf(df.format(d));
    }

    public static double getStringToDoubleTimeSecs(String str, int decimalPrecision) {
        double rtnValue;
        int index = str.indexOf(' ');       // parse leading ascii value up to <space>
        // Text without a space, or with no known unit, yields 0.0.
        if (index >= 0) {
            String valueString = str.substring(0, index).trim();
            rtnValue = Double.parseDouble(valueString);

            // The plain "s" test must stay last, since "ms", "us" and "ns" all contain "s".
            // Rounding happens in the given unit before scaling, so "250.0 us" gives 2.5E-4.
            if (str.contains("ms")) {
                rtnValue = roundNDecimals(rtnValue, decimalPrecision) / 1000.0d;
            } else if (str.contains("us")) {
                rtnValue = roundNDecimals(rtnValue, decimalPrecision) / 1000000.0d;
            } else if (str.contains("ns")) {
                rtnValue = roundNDecimals(rtnValue, decimalPrecision) / 1000000000.0d;
            } else if (str.contains("s")) {
                rtnValue = roundNDecimals(rtnValue, decimalPrecision);
            } else {
                rtnValue = 0.0;
            }
        } else {
            rtnValue = 0.0;
        }
        return rtnValue;
    }
}
