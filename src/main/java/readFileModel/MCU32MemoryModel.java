/*
 * Keeps the hex file's bytes sparsely in address order and hands them out as contiguous runs for
 * the 32-bit write and checksum jobs.
 */
package readFileModel;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The 32-bit image: the hex file's data at the file's own 32-bit addresses.
 */
public class MCU32MemoryModel {

    private final TreeMap<Long, Byte> memory = new TreeMap<>();

    public MCU32MemoryModel() {
    }

    /**
     * Clears all stored bytes before a new file is read.
     */
    public void createProgramMemoryMap() {
        memory.clear();
    }

    public void store(long address, byte value) {
        // Addresses are masked to 32 bits, and a repeated address keeps the last byte stored.
        memory.put(address & 0xFFFFFFFFL, value);
    }

    /** The contiguous runs of the image, each with its start address. */
    public List<Map.Entry<Long, byte[]>> getRuns() {
        List<Map.Entry<Long, byte[]>> runs = new ArrayList<>();
        ByteArrayOutputStream run = new ByteArrayOutputStream();
        long start = 0;
        long next = -1;
        for (Map.Entry<Long, Byte> entry : memory.entrySet()) {
            // A gap in the addresses closes the current run; for example, bytes at 0x100, 0x101
            // and 0x200 give a 2-byte run at 0x100 and a 1-byte run at 0x200. An empty model
            // returns no runs.
            if (entry.getKey() != next && run.size() > 0) {
                runs.add(Map.entry(start, run.toByteArray()));
                run.reset();
            }
            if (run.size() == 0) {
                start = entry.getKey();
            }
            run.write(entry.getValue());
            next = entry.getKey() + 1;
        }
        if (run.size() > 0) {
            runs.add(Map.entry(start, run.toByteArray()));
        }
        return runs;
    }
}
