// Stands in for a microcontroller running the bootloader (PIC16, PIC18, AVR or 32-bit): answers the
// frames of PROTOCOL.md from its settings and the flash, EEPROM and configuration it holds in memory.
package standin.device;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class BootloaderDevice {
    static final int READ_VERSION = 0x00;
    static final int WRITE_FLASH = 0x02;
    static final int ERASE_FLASH = 0x03;
    static final int WRITE_EE_DATA = 0x05;
    static final int WRITE_CONFIG = 0x07;
    static final int CALC_CHECKSUM = 0x08;
    static final int RESET_DEVICE = 0x09;

    private final Map<String, String> args = new HashMap<>();
    private final String family;
    private final long start;
    private final long end;
    private final int eraseRow;
    private final int writeLatches;
    private final int deviceId;
    private final int version;
    private final int page;
    private final int pages;
    private final int bootEnd;
    private final int appEnd;
    private final byte[] flash;
    private final Map<Long, Byte> eeprom = new HashMap<>();
    private final Map<Long, Byte> config = new HashMap<>();
    private int written;

    public BootloaderDevice(String... args) {
        for (String arg : args) {
            this.args.put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
        }
        family = setting("family", "PIC18");
        boolean avr = family.equals("AVR");
        boolean mcu32 = family.equals("MCU32");
        page = (int) number("page", 128);
        pages = (int) number("pages", 256);
        bootEnd = (int) number("bootend", 2);
        appEnd = (int) number("append", 0);
        if (avr) {
            start = number("start", bootEnd * (page > 256 ? 512 : 256));
            end = number("end", appEnd == 0 ? (long) pages * page : appEnd * 256L);
        } else if (mcu32) {
            start = number("start", 0x9D000000L);
            end = number("end", 0x9D008000L);
        } else {
            start = number("start", 0x400);
            end = number("end", 0x3C00);
        }
        eraseRow = (int) number("erase", family.equals("PIC16") ? 32 : 64);
        writeLatches = (int) number("write", family.equals("PIC16") ? 32 : 64);
        deviceId = (int) number("id", avr ? 0x1E950F : 0x30D0);
        version = (int) number("version", 1);
        flash = new byte[(int) (end - start)];
        Arrays.fill(flash, (byte) 0xFF);
    }

    private String setting(String key, String def) {
        return args.getOrDefault(key, System.getProperty("device." + key, def));
    }

    private long number(String key, long def) {
        return Long.decode(setting(key, Long.toString(def)));
    }

    public synchronized byte[] answer(byte[] frame) {
        if (frame.length < 9) {
            return null;
        }
        int command = frame[0] & 0xFF;
        int length = (frame[1] & 0xFF) | (frame[2] & 0xFF) << 8;
        long address = (frame[5] & 0xFFL) | (frame[6] & 0xFFL) << 8 | (frame[7] & 0xFFL) << 16 | (frame[8] & 0xFFL) << 24;
        long byteAddress = family.equals("PIC16") ? address * 2 : address;
        byte[] data;
        switch (command) {
            case READ_VERSION:
                data = family.equals("AVR") ? avrVersion() : version();
                break;
            case WRITE_FLASH:
                data = status(frame.length >= 9 + length && inApp(byteAddress, length));
                if (data[0] == 1) {
                    for (int i = 0; i < length; i++) {
                        flash[(int) (byteAddress - start) + i] &= frame[9 + i];
                    }
                    written += length;
                }
                break;
            case ERASE_FLASH:
                long rowBytes = family.equals("AVR") ? page : family.equals("PIC16") ? eraseRow * 2 : eraseRow;
                if (family.equals("MCU32") && address == 0 && length == 0) {
                    byteAddress = start;
                    rowBytes = end - start;
                    length = 1;
                }
                data = status(inApp(byteAddress, length * rowBytes));
                if (data[0] == 1) {
                    Arrays.fill(flash, (int) (byteAddress - start), (int) (byteAddress - start + length * rowBytes), (byte) 0xFF);
                }
                break;
            case WRITE_EE_DATA:
            case WRITE_CONFIG:
                data = status(frame.length >= 9 + length);
                for (int i = 0; data[0] == 1 && i < length; i++) {
                    (command == WRITE_EE_DATA ? eeprom : config).put(address + i, frame[9 + i]);
                }
                break;
            case CALC_CHECKSUM:
                int sum = checksum(byteAddress, length);
                data = new byte[] {(byte) sum, (byte) (sum >> 8)};
                break;
            case RESET_DEVICE:
                data = status(true);
                System.out.println(summary());
                break;
            default:
                return null;
        }
        byte[] answer = Arrays.copyOf(frame, 9 + data.length);
        answer[1] = (byte) data.length;
        answer[2] = (byte) (data.length >> 8);
        System.arraycopy(data, 0, answer, 9, data.length);
        return answer;
    }

    private boolean inApp(long byteAddress, long length) {
        return byteAddress >= start && byteAddress + length <= end;
    }

    private static byte[] status(boolean success) {
        return new byte[] {(byte) (success ? 0x01 : 0xFF)};
    }

    private byte[] version() {
        int maxPacket = 9 + (family.equals("PIC16") ? writeLatches * 2 : writeLatches);
        return new byte[] {(byte) version, 0, (byte) maxPacket, (byte) (maxPacket >> 8), 0, 0,
            (byte) deviceId, (byte) (deviceId >> 8), 0, 0, (byte) eraseRow, (byte) writeLatches, 0, 0, 0, 0};
    }

    private byte[] avrVersion() {
        byte[] d = new byte[24];
        d[0] = (byte) version;
        d[1] = (byte) (version >> 8);
        d[3] = (byte) bootEnd;
        d[4] = (byte) appEnd;
        d[5] = (byte) pages;
        d[6] = (byte) (pages >> 8);
        d[7] = (byte) (pages >> 16);
        d[8] = (byte) (pages >> 24);
        d[9] = (byte) deviceId;
        d[10] = (byte) (deviceId >> 8);
        d[11] = (byte) (deviceId >> 16);
        d[12] = (byte) page;
        d[13] = (byte) (page >> 8);
        return d;
    }

    private int checksum(long byteAddress, int length) {
        byte[] bytes = read(byteAddress, length);
        int sum = 0;
        for (int i = 0; i < length; i += 2) {
            sum += (bytes[i] & 0xFF) + (i + 1 < length ? (bytes[i + 1] & 0xFF) << 8 : 0);
        }
        return sum & 0xFFFF;
    }

    public synchronized byte[] read(long byteAddress, int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = inApp(byteAddress + i, 1) ? flash[(int) (byteAddress + i - start)] : (byte) 0xFF;
        }
        return bytes;
    }

    public synchronized String summary() {
        return String.format("RESET family=%s written=%d checksum=0x%04X", family, written, checksum(start, (int) (end - start)));
    }
}
