/*
 * Maps PCAN channel names to integer handles in two static, insertion-ordered tables: a short
 * preferred list and a full list. The full list holds every preferred entry with the same value.
 * Name-to-handle and handle-to-name lookups both read only the full table. The preferred table is
 * reachable only through a copy. Both map getters return new LinkedHashMap copies, so callers may
 * change them without touching the tables, and iteration follows insertion order.
 */
package unified.bootloader16bit.phy.can;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * String to Id HashMap Resource for CAN Devices.
 *
 */
final class CanPeakIdentifier {

    /**
     * Holds 14 entries, in order USB 1-4, PCI 1-4, PCC 1-2 and LAN 1-4.
     */
    private static final Map<String, Integer> preferredIds;
    /**
     * Holds 59 entries with no repeated value, so a handle maps back to at most one name.
     */
    private static final Map<String, Integer> allIds;

    static {
        preferredIds = new LinkedHashMap<>();
        preferredIds.put("PCAN_USBBUS1", 0x51);
        preferredIds.put("PCAN_USBBUS2", 0x52);
        preferredIds.put("PCAN_USBBUS3", 0x53);
        preferredIds.put("PCAN_USBBUS4", 0x54);

        preferredIds.put("PCAN_PCIBUS1", 0x41);
        preferredIds.put("PCAN_PCIBUS2", 0x42);
        preferredIds.put("PCAN_PCIBUS3", 0x43);
        preferredIds.put("PCAN_PCIBUS4", 0x44);

        // PC-CAN Channels
        preferredIds.put("PCAN_PCCBUS1", 0x61);
        preferredIds.put("PCAN_PCCBUS2", 0x62);

        //// LAN-CAN Channels (up to 16)
        preferredIds.put("PCAN_LANBUS1", 0x801);
        preferredIds.put("PCAN_LANBUS2", 0x802);
        preferredIds.put("PCAN_LANBUS3", 0x803);
        preferredIds.put("PCAN_LANBUS4", 0x804);

        allIds = new LinkedHashMap<>();
        allIds.put("PCAN_USBBUS1", 0x51);
        allIds.put("PCAN_USBBUS2", 0x52);
        allIds.put("PCAN_USBBUS3", 0x53);
        allIds.put("PCAN_USBBUS4", 0x54);

        allIds.put("PCAN_USBBUS5", 0x55);
        allIds.put("PCAN_USBBUS6", 0x56);
        allIds.put("PCAN_USBBUS7", 0x57);
        allIds.put("PCAN_USBBUS8", 0x58);

        // Handles for channels 9 to 16 jump to a separate range (0x509 to 0x510) instead of
        // following 0x58, so a handle cannot be computed from the channel number.
        allIds.put("PCAN_USBBUS9", 0x509);
        allIds.put("PCAN_USBBUS10", 0x50A);
        allIds.put("PCAN_USBBUS11", 0x50B);
        allIds.put("PCAN_USBBUS12", 0x50C);
        allIds.put("PCAN_USBBUS13", 0x50D);
        allIds.put("PCAN_USBBUS14", 0x50E);
        allIds.put("PCAN_USBBUS15", 0x50F);
        allIds.put("PCAN_USBBUS16", 0x510);

        // ISA Cards channels
        allIds.put("PCAN_ISABUS1", 0x21);
        allIds.put("PCAN_ISABUS2", 0x22);
        allIds.put("PCAN_ISABUS3", 0x23);
        allIds.put("PCAN_ISABUS4", 0x24);
        allIds.put("PCAN_ISABUS5", 0x25);
        allIds.put("PCAN_ISABUS6", 0x26);
        allIds.put("PCAN_ISABUS7", 0x27);
        allIds.put("PCAN_ISABUS8", 0x28);

        // Dongle channels
        allIds.put("PCAN_DNGLPT", 0x31);

        // PCI Cards Channels
        allIds.put("PCAN_PCIBUS1", 0x41);
        allIds.put("PCAN_PCIBUS2", 0x42);
        allIds.put("PCAN_PCIBUS3", 0x43);
        allIds.put("PCAN_PCIBUS4", 0x44);
        allIds.put("PCAN_PCIBUS5", 0x45);
        allIds.put("PCAN_PCIBUS6", 0x46);
        allIds.put("PCAN_PCIBUS7", 0x47);
        allIds.put("PCAN_PCIBUS8", 0x48);

        // PCI channels 9 to 16 likewise move to the 0x409 to 0x410 range.
        allIds.put("PCAN_PCIBUS9", 0x409);
        allIds.put("PCAN_PCIBUS10", 0x40A);
        allIds.put("PCAN_PCIBUS11", 0x40B);
        allIds.put("PCAN_PCIBUS12", 0x40C);
        allIds.put("PCAN_PCIBUS13", 0x40D);
        allIds.put("PCAN_PCIBUS14", 0x40E);
        allIds.put("PCAN_PCIBUS15", 0x40F);
        allIds.put("PCAN_PCIBUS16", 0x410);

        // PC-CAN Channels
        allIds.put("PCAN_PCCBUS1", 0x61);
        allIds.put("PCAN_PCCBUS2", 0x62);

        //// LAN-CAN Channels (up to 16)
        allIds.put("PCAN_LANBUS1", 0x801);
        allIds.put("PCAN_LANBUS2", 0x802);
        allIds.put("PCAN_LANBUS3", 0x803);
        allIds.put("PCAN_LANBUS4", 0x804);
        allIds.put("PCAN_LANBUS5", 0x805);
        allIds.put("PCAN_LANBUS6", 0x806);
        allIds.put("PCAN_LANBUS7", 0x807);
        allIds.put("PCAN_LANBUS8", 0x808);
        allIds.put("PCAN_LANBUS9", 0x809);
        allIds.put("PCAN_LANBUS10", 0x80A);
        allIds.put("PCAN_LANBUS11", 0x80B);
        allIds.put("PCAN_LANBUS12", 0x80C);
        allIds.put("PCAN_LANBUS13", 0x80D);
        allIds.put("PCAN_LANBUS14", 0x80E);
        allIds.put("PCAN_LANBUS15", 0x80F);
        allIds.put("PCAN_LANBUS16", 0x810);
    }

    /**
     * @param id Integer: String id
     * @return String or null
     */
    static String getString(Integer id) {
        // Scans the full table linearly and returns the first key whose value equals id. Because
        // values are distinct, at most one key can match. For example, 0x802 gives "PCAN_LANBUS2",
        // and an absent handle falls through to null. id must be non-null, since id.equals is
        // called on it.
        for (Map.Entry<String, Integer> entry : allIds.entrySet()) {
            if (id.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * @param id String: some PCAN strings (enums)
     * @return Integer or null
     */
    static Integer getId(String id) {
        // Uses a hash lookup that needs an exact, case-sensitive name match. For example,
        // "PCAN_PCIBUS10" gives 0x40A, and any unknown name gives null.
        return allIds.get(id);
    }

    /**
     * @return Map<String, Integer>: String Id map
     */
    static Map<String, Integer> getAllIds() {
        // Returns a fresh copy on each call, in insertion order.
        return new LinkedHashMap<>(allIds);
    }

    /**
     * @return Map<String, Integer>: String Id map
     */
    static Map<String, Integer> getPreferredIds() {
        // Returns a fresh copy on each call, in the preferred order.
        return new LinkedHashMap<>(preferredIds);
    }

}
