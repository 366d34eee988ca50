package readFileModel;

import i2cBootloaderModel.DeviceArchitecture;

import java.util.Arrays;

/**
 * The images of program memory, EEPROM and configuration words of an 8-bit device.
 * All sizes and addresses are byte-aligned, whatever the family. Each image keeps
 * the address it starts at when it is created.
 */
public class MemoryModel {

    public DeviceArchitecture deviceFamily;
    public int byteAlignedProgramMemorySize;
    public int byteAlignedBootloaderOffset;
    public int byteAlignedEraseRowSize;
    public int byteAlignedWriteBlockSize;
    public int byteAlignedEEPROMOffset;
    public int byteAlignedEEPROMSize;
    public int byteAlignedConfigurationWordsOffset;
    public int byteAlignedConfigurationWordsSize;
    public boolean skipErasedFlashLocationsFlag;

    public byte[] programMemory = new byte[0];
    public int programMemoryStart;
    public byte[] eeprom = new byte[0];
    public int eepromStart;
    public byte[] configurationWords = new byte[0];
    public int configurationWordsStart;

    public MemoryModel(DeviceArchitecture deviceFamily) {
        this.deviceFamily = deviceFamily;
    }

    public void setbyteAlignedprogramMemorySize(int size) {
        byteAlignedProgramMemorySize = size;
    }

    public void setbyteAlignedbootloaderOffset(int offset) {
        byteAlignedBootloaderOffset = offset;
    }

    public void setbyteAlignedEraseRowSize(int size) {
        byteAlignedEraseRowSize = size;
    }

    public void setbyteAlignedWriteBlockSize(int size) {
        byteAlignedWriteBlockSize = size;
    }

    public void setbyteAlignedeepromMemoryOffset(int offset) {
        byteAlignedEEPROMOffset = offset;
    }

    public void setbyteAlignedeepromSize(int size) {
        byteAlignedEEPROMSize = size;
    }

    public void setbyteAlignedconfigurationWordsOffset(int offset) {
        byteAlignedConfigurationWordsOffset = offset;
    }

    public void setbyteAlignedconfigurationWordsSize(int size) {
        byteAlignedConfigurationWordsSize = size;
    }

    public void setskipErasedFlashLocationsFlag(boolean flag) {
        skipErasedFlashLocationsFlag = flag;
    }

    /** The application image, from the bootloader offset to the end of program memory. */
    public void createProgramMemoryMap() {
        programMemoryStart = byteAlignedBootloaderOffset;
        programMemory = erased(byteAlignedProgramMemorySize - byteAlignedBootloaderOffset);
    }

    public void createEEPROMMap() {
        eepromStart = byteAlignedEEPROMOffset;
        eeprom = erased(byteAlignedEEPROMSize);
    }

    public void createConfigurationWordsMap() {
        configurationWordsStart = byteAlignedConfigurationWordsOffset;
        configurationWords = erased(byteAlignedConfigurationWordsSize);
    }

    private static byte[] erased(int size) {
        byte[] image = new byte[Math.max(size, 0)];
        Arrays.fill(image, (byte) 0xFF);
        return image;
    }

    /** Stores a byte of the hex file in the image that holds its address; other addresses are left out. */
    public void store(long address, byte value) {
        if (!put(programMemory, programMemoryStart, address, value) && !put(eeprom, eepromStart, address, value)) {
            put(configurationWords, configurationWordsStart, address, value);
        }
    }

    private static boolean put(byte[] image, int start, long address, byte value) {
        if (address < start || address >= (long) start + image.length) {
            return false;
        }
        image[(int) (address - start)] = value;
        return true;
    }

    /** Reads a range of program memory; addresses outside the image read erased (0xFF). */
    public byte[] readProgramMemory(int address, int length) {
        return read(programMemory, programMemoryStart, address, length);
    }

    private static byte[] read(byte[] image, int start, int address, int length) {
        byte[] data = erased(length);
        for (int i = 0; i < length; i++) {
            int index = address + i - start;
            if (index >= 0 && index < image.length) {
                data[i] = image[index];
            }
        }
        return data;
    }
}
