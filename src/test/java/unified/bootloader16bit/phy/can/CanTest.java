/*
 * Tests the CAN helpers: bitrate text, the FD init string built from nominal and data rates, and
 * the mapping between channel names and ids.
 */
package unified.bootloader16bit.phy.can;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class CanTest {

    @ParameterizedTest
    @CsvSource({"999, 999 bits/s", "125000, 125.00 kbits/s", "6666667, 6.66 Mbits/s"})
    void bitrateToStringPicksTheUnitAndCutsToTwoDecimals(int bitrate, String text) {
        assertEquals(text, CanBitrate.bitrateToString(bitrate));
    }

    @Test
    void initStringJoinsTheClockAndBothRatesTimings() {
        String initString = new CanPeakFDInitString.CANPeakFDInitStringBuilder()
                .withNominalRate(1000000).withDataRate(8000000).build().get();
        // Each bit is 1 + tseg1 + tseg2 time quanta. The nominal rate is 80 MHz / (2 × 40) = 1
        // Mbit/s, and the data rate is 80 MHz / (1 × 10) = 8 Mbit/s.
        assertEquals("f_clock=80000000,nom_brp=2,nom_tseg1=31,nom_tseg2=8,nom_sjw=8,"
                + "data_brp=1,data_tseg1=7,data_tseg2=2,data_sjw=2", initString);
    }

    @Test
    void channelNameGivesItsId() {
        assertEquals(0x810, CanPeakIdentifier.getId("PCAN_LANBUS16"));
    }

    @Test
    void channelIdGivesItsName() {
        assertEquals("PCAN_USBBUS9", CanPeakIdentifier.getString(0x509));
    }

    @Test
    void unknownChannelIdGivesNoName() {
        assertNull(CanPeakIdentifier.getString(0x999));
    }
}
