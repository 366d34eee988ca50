package unified.bootloader16bit.phy.can;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Class for CanBitrate in BPS
 *
 */
class CanBitrate {

    private final int bitrate;
    private static final String BITS_PER_SECOND = "bits/s";
    private static final String K_BITS_PER_SECOND = "kbits/s";
    private static final String M_BITS_PER_SECOND = "Mbits/s";

    /**
     * Constructor for CanBitrate
     *
     * @param bitrate int value for bitrate
     */
    CanBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    /**
     * Method to convert bitrate int to String.
     *
     * @param bitrate bitrate in bits per second
     * @return converted bitrate with units as string
     */
    static String bitrateToString(int bitrate) {
        BigDecimal decimalBitrate = new BigDecimal(bitrate);
        // Values below 1000, including zero and negatives, are shown unscaled.
        if (bitrate < 1000) {
            return decimalBitrate.toString() + " " + BITS_PER_SECOND;
        } else if (bitrate < 1000000) {
            // Dividing by a power of ten always terminates, so this exact divide cannot throw.
            // FLOOR then truncates, e.g. 12345 becomes "12.34 kbits/s".
            decimalBitrate = decimalBitrate.divide(new BigDecimal(1000));
            return decimalBitrate.setScale(2, RoundingMode.FLOOR) + " " + K_BITS_PER_SECOND;
        } else {
            // For example, 1234567 becomes "1.23 Mbits/s"; a value just under the limit, 999999,
            // stays "999.99 kbits/s".
            decimalBitrate = decimalBitrate.divide(new BigDecimal(1000000));
            return decimalBitrate.setScale(2, RoundingMode.FLOOR) + " " + M_BITS_PER_SECOND;
        }
    }

    /**
     * Getter for bitrate.
     *
     * @return int bitrate value
     */
    public int getRate() {
        return bitrate;
    }

    /**
     * Overrides toString method to convert CANBitrate to String.
     *
     * @return string representation of can bitrate in bits per second
     */
    @Override
    public String toString() {
        return bitrateToString(bitrate);
    }

    /**
     * Overrides equals method to compare canBitrates.
     *
     * @param object Object
     * @return true if equals, false otherwise
     */
    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        // Exact class match, so a subclass instance is never equal to a CanBitrate.
        if (object.getClass() != getClass()) {
            return false;
        }
        return ((CanBitrate) object).getRate() == bitrate;
    }

    /**
     * Overrides hashCode method.
     *
     * @return int value
     */
    @Override
    public int hashCode() {
        int hash = 7;
        // Uses only bitrate, matching equals; for example, 500000 hashes to 500203.
        hash = 29 * hash + this.bitrate;
        return hash;
    }
}
