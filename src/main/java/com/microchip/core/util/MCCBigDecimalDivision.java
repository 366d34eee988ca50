package com.microchip.core.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MCCBigDecimalDivision {

    MCCBigDecimalDivision() {
    }

    /**
     * Divides to a scale of 128 digits, rounding up. Note that this uses a
     * non-exact rounding convention.
     */
    public static BigDecimal divide(BigDecimal numerator, BigDecimal denominator) {
        return numerator.divide(denominator, 128, RoundingMode.UP);
    }
}
