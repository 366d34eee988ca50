/*
 * Parses Intel HEX lines and hands each data byte, with its full address, to whichever model
 * setMemoryModel chose last, so setMemoryModel must be called before fread. A running base from
 * record types 02 and 04 is added to each data record's 16-bit offset. Reading stops at the first
 * end record.
 */
package readFileController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HexFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import readFileModel.MCU32MemoryModel;
import readFileModel.MemoryModel;

/**
 * Reads an Intel HEX file (records 00, 01, 02 and 04; 05 is ignored) into a memory model by byte address.
 */
public class HexFileIO implements IFileIO {

    private static final Logger LOGGER = Logger.getLogger(HexFileIO.class.getName());

    /**
     * Lets one parser feed either model through that model's store method.
     */
    private interface Store {
        void store(long address, byte value);
    }

    private Store memory;

    @Override
    public void setMemoryModel(MemoryModel memoryModel) {
        memory = memoryModel::store;
    }

    @Override
    public void setMemoryModel(MCU32MemoryModel memoryModel) {
        memory = memoryModel::store;
    }

    @Override
    public File fopen(String fileName) {
        return new File(fileName);
    }

    /** Reads the file; a bad line or an unreadable file is logged and fails with an unchecked exception. */
    @Override
    public void fread(File file) {
        long base = 0;
        try {
            for (String line : Files.readAllLines(file.toPath())) {
                if (line.isBlank()) {
                    continue;
                }
                // Drops the leading colon and parses the rest as hex bytes: count, address high,
                // address low, type, data and checksum.
                byte[] record = HexFormat.of().parseHex(line.trim().substring(1));
                // All bytes, checksum included, must sum to 0 modulo 256; for example, 02 00 00 04
                // 00 01 F9 sums to 0x100.
                int sum = 0;
                for (byte b : record) {
                    sum += b;
                }
                if ((sum & 0xFF) != 0) {
                    throw new IOException("Bad checksum: " + line);
                }
                int address = (record[1] & 0xFF) << 8 | (record[2] & 0xFF);
                switch (record[3]) {
                    case 0 -> {
                        // A count larger than the bytes present throws out of bounds, which is
                        // reported like any other bad line.
                        for (int i = 0; i < (record[0] & 0xFF); i++) {
                            memory.store(base + address + i, record[4 + i]);
                        }
                    }
                    case 1 -> {
                        return;
                    }
                    // Segment base is the value times 16; for example, 1000 gives 0x10000.
                    case 2 -> base = (long) ((record[4] & 0xFF) << 8 | (record[5] & 0xFF)) << 4;
                    // Linear base is the value shifted left by 16 bits; for example, 0001 gives
                    // 0x10000.
                    case 4 -> base = (long) ((record[4] & 0xFF) << 8 | (record[5] & 0xFF)) << 16;
                    default -> { }
                }
            }
        } catch (IOException | RuntimeException ex) {
            // Parse errors, such as odd hex digits or short records, are caught here along with
            // I/O errors and rethrown unchecked; bytes stored before the bad line stay in the
            // model.
            LOGGER.log(Level.SEVERE, "Hex file could not be read: " + file, ex);
            throw new IllegalStateException("Hex file could not be read: " + file, ex);
        }
    }
}
