/*
 * Builds Intel HEX files for these and other tests. It checks that HexFileIO puts records into the
 * program memory, EEPROM and configuration-word maps of a MemoryModel, and that it rejects a bad
 * record checksum. It also checks that TextFileIO keeps 32-bit addresses in an MCU32MemoryModel.
 * hexFile joins record lines into a temporary file and always ends it with an end-of-file record.
 */
package readFileController;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import i2cBootloaderModel.DeviceArchitecture;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

import readFileModel.MCU32MemoryModel;
import readFileModel.MemoryModel;

public class HexFileIOTest {

    /** One Intel HEX record line. */
    public static String record(int type, int address, int... data) {
        byte[] line = new byte[data.length + 5];
        line[0] = (byte) data.length;
        line[1] = (byte) (address >> 8);
        line[2] = (byte) address;
        line[3] = (byte) type;
        // The checksum is the two's complement of the byte sum. Adding the whole address is fine,
        // since only the low 8 bits of sum are kept and 256 times the high byte drops out.
        // record(1, 0) sums to 1 and gives :00000001FF.
        int sum = data.length + (address >> 8) + address + type;
        for (int i = 0; i < data.length; i++) {
            line[4 + i] = (byte) data[i];
            sum += data[i];
        }
        line[line.length - 1] = (byte) -sum;
        return ":" + HexFormat.of().withUpperCase().formatHex(line) + "\n";
    }

    public static File hexFile(String... records) throws Exception {
        File file = File.createTempFile("image", ".hex");
        file.deleteOnExit();
        return Files.writeString(file.toPath(), String.join("", records) + record(1, 0)).toFile();
    }

    @Test
    void recordsLandAtTheirByteAddressesInTheImages() throws Exception {
        // The type 2 record sets a segment base of 0x1E00 times 16, so 0x0002 lands at 0x1E002,
        // index 2 of the EEPROM map. The type 4 record sets the upper bits to 0x0003, so 0x0001
        // lands at 0x30001, index 1 of the configuration words. Unwritten bytes read as 0xFF,
        // shown as -1.
        File file = hexFile(record(0, 0x0400, 1, 2, 3, 4), record(0, 0x0100, 9),
                record(2, 0, 0x1E, 0x00), record(0, 0x0002, 0x55),
                record(4, 0, 0x00, 0x03), record(0, 0x0001, 0x8C), record(5, 0, 0, 0, 0, 0));
        for (DeviceArchitecture family : new DeviceArchitecture[] {DeviceArchitecture.PIC18, DeviceArchitecture.PIC16}) {
            MemoryModel model = new MemoryModel(family);
            model.setbyteAlignedprogramMemorySize(0x3C00);
            model.setbyteAlignedbootloaderOffset(0x400);
            model.setbyteAlignedeepromMemoryOffset(0x1E000);
            model.setbyteAlignedeepromSize(0x40);
            model.setbyteAlignedconfigurationWordsOffset(0x30000);
            model.setbyteAlignedconfigurationWordsSize(0x0E);
            model.createProgramMemoryMap();
            model.createEEPROMMap();
            model.createConfigurationWordsMap();
            HexFileIO reader = new HexFileIO();
            reader.setMemoryModel(model);
            reader.fread(reader.fopen(file.getPath()));
            assertArrayEquals(new byte[] {1, 2, 3, 4, -1}, model.readProgramMemory(0x400, 5));
            assertArrayEquals(new byte[] {-1, -1, 0x55, -1}, Arrays.copyOf(model.eeprom, 4));
            assertArrayEquals(new byte[] {-1, (byte) 0x8C, -1}, Arrays.copyOf(model.configurationWords, 3));
        }
    }

    @Test
    void badChecksumFailsTheRead() throws Exception {
        // record(0, 0x0400, 1, 2) ends in 0102F7, since 2 + 4 + 1 + 2 = 9 and -9 is 0xF7. Changing
        // the data byte to 3 keeps that checksum, which then no longer matches.
        File file = hexFile(record(0, 0x0400, 1, 2).replace("0102F7", "0103F7"));
        HexFileIO reader = new HexFileIO();
        reader.setMemoryModel(new MemoryModel(DeviceArchitecture.PIC18));
        assertThrows(IllegalStateException.class, () -> reader.fread(file));
    }

    @Test
    void textFileKeepsThe32BitAddresses() throws Exception {
        MCU32MemoryModel model = new MCU32MemoryModel();
        IFileIO reader = new TextFileIO();
        reader.setMemoryModel(model);
        reader.fread(hexFile(record(4, 0, 0x9D, 0x00), record(0, 0x0010, 7, 8)));
        assertEquals(0x9D000010L, model.getRuns().get(0).getKey());
        assertArrayEquals(new byte[] {7, 8}, model.getRuns().get(0).getValue());
    }
}
