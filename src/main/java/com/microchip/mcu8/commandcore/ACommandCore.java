/*
 * Builds the frames for a command's Job from the memory model, sends each one through the
 * subclass's transfer and checks the answer against the frame. executeChain builds every frame
 * first, using the model's sizes at that moment. It then calls transact on each frame until it
 * succeeds, and throws TransactionFailureException once the retries run out. transact requires the
 * answer to echo the command and the frame's address bytes. It then passes version text to the
 * bootloader model, compares a checksum with the sum kept for that frame, or requires a status
 * byte of 1. setBootloaderModel must be called before a VERSION or write job runs, because their
 * answers are passed to it.
 */
package com.microchip.mcu8.commandcore;

import exceptionclasses.TransactionFailureException;

import i2cBootloaderModel.BootloaderModel;
import i2cBootloaderModel.DeviceArchitecture;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import readFileModel.MCU32MemoryModel;
import readFileModel.MemoryModel;

/**
 * What the stream and I2C commands share: the frames each command sends, the checks of
 * the device's answers and the retries. The frames are built when the chain runs, so they
 * use the memory model's sizes of that moment.
 */
public abstract class ACommandCore {

    /** The work of a command, which decides the frames it sends. */
    public enum Job {
        /**
         * ERASE, WRITE_FLASH, WRITE_EE, WRITE_CONFIG and CHECKSUM read the 8-bit MemoryModel.
         * WRITE_FLASH_MCU32 and CHECKSUM_MCU32 walk the runs of the 32-bit model. VERSION, RESET
         * and ERASE_MCU32 send a single header-only frame.
         */
        VERSION, ERASE, WRITE_FLASH, WRITE_EE, WRITE_CONFIG, CHECKSUM, RESET, ERASE_MCU32, WRITE_FLASH_MCU32, CHECKSUM_MCU32
    }

    private static final Logger LOGGER = Logger.getLogger(ACommandCore.class.getName());

    /**
     * Command codes, sent as the first frame byte and expected back as the first header byte of
     * the answer.
     */
    private static final int READ_VERSION = 0x00;
    private static final int WRITE_FLASH = 0x02;
    private static final int ERASE_FLASH = 0x03;
    private static final int WRITE_EE_DATA = 0x05;
    private static final int WRITE_CONFIG = 0x07;
    private static final int CALC_CHECKSUM = 0x08;
    private static final int RESET_DEVICE = 0x09;
    /**
     * Chunk size in bytes for 32-bit writes; these frames still carry the WRITE_FLASH code.
     */
    private static final int MCU32_WRITE_BLOCK = 0x80;
    /**
     * Command, 16-bit length, 16-bit unlock key and 32-bit address, all little-endian: 1 + 2 + 2 +
     * 4 = 9 bytes.
     */
    protected static final int HEADER = 9;
    protected static final byte SYNC = 0x55;

    /**
     * Milliseconds the stream transfer waits for a full answer.
     */
    protected int timeout = 1000;
    /**
     * Retries after the first failed try; 1 allows up to two tries per frame, and 0 allows one.
     */
    private int retryCount = 1;
    private BootloaderModel bootloaderModel;
    private final MemoryModel memoryModel;
    private final MCU32MemoryModel mcu32MemoryModel;
    private final Job job;
    private final int head;
    private final boolean wordAddressed;
    /**
     * Expected checksum per CALC_CHECKSUM frame, keyed by the array object itself rather than its
     * contents, so transact must look it up with the same frame.
     */
    private final Map<byte[], Integer> imageSums = new IdentityHashMap<>();

    /** head: bytes in front of the echoed header (1 for the sync byte of streams, 0 on I2C). */
    protected ACommandCore(MemoryModel memoryModel, MCU32MemoryModel mcu32MemoryModel, Job job, int head) {
        this.memoryModel = memoryModel;
        this.mcu32MemoryModel = mcu32MemoryModel;
        this.job = job;
        this.head = head;
        // Only the family tested here uses word addresses; a null 8-bit model, as the 32-bit
        // commands pass, keeps byte addresses.
        this.wordAddressed = memoryModel != null && memoryModel.deviceFamily == DeviceArchitecture.PIC16;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setBootloaderModel(BootloaderModel bootloaderModel) {
        this.bootloaderModel = bootloaderModel;
    }

    /** Sends one frame and returns the device's answer (what arrived of it); dataLength: answer data expected. */
    protected abstract byte[] transfer(byte[] frame, int dataLength) throws IOException;

    /** The answer data length the header of an answer announces. */
    protected int length(byte[] answer) {
        // Little-endian length in the two bytes after the echoed command, so the answer must hold
        // at least head + 3 bytes; for example, with head 1, bytes 0x18 and 0x00 give 24.
        return (answer[head + 1] & 0xFF) | (answer[head + 2] & 0xFF) << 8;
    }

    public void executeChain() throws TransactionFailureException {
        // frames() runs once per call, so model changes made during the chain are not seen until
        // the next call.
        for (byte[] frame : frames()) {
            int tries = 0;
            while (!transact(frame)) {
                if (++tries > retryCount) {
                    LOGGER.log(Level.SEVERE, String.format("%s: command 0x%02X failed after %d tries", job, frame[0], tries));
                    throw new TransactionFailureException(String.format("%s: command 0x%02X failed", job, frame[0]));
                }
            }
        }
    }

    private boolean transact(byte[] frame) {
        try {
            // Expected data length is 24 for the version, 2 for a checksum and 1 status byte
            // otherwise; the stream transfer reads the length from the header instead.
            byte[] answer = transfer(frame, frame[0] == READ_VERSION ? 24 : frame[0] == CALC_CHECKSUM ? 2 : 1);
            int data = head + HEADER;
            // Rejects a short answer, a missing sync byte on streams, a wrong echoed command, or
            // address bytes that differ from bytes 5 to 8 of the frame.
            if (answer.length < data || answer.length < data + length(answer) || (head == 1 && answer[0] != SYNC)
                    || answer[head] != frame[0] || !Arrays.equals(answer, head + 5, data, frame, 5, HEADER)) {
                LOGGER.log(Level.WARNING, String.format("%s: bad answer %s", job, Arrays.toString(answer)));
                return false;
            }
            if (frame[0] == READ_VERSION) {
                // The whole answer, sync byte and header included, is passed on as ISO-8859-1
                // text.
                bootloaderModel.setVersion(new String(answer, StandardCharsets.ISO_8859_1));
            } else if (frame[0] == CALC_CHECKSUM) {
                int sum = (answer[data] & 0xFF) | (answer[data + 1] & 0xFF) << 8;
                LOGGER.log(Level.FINE, String.format("Checksum device 0x%04X image 0x%04X", sum, imageSums.get(frame)));
                // A mismatch counts as a failed try, so the checksum frame is resent like any
                // other.
                return sum == imageSums.get(frame);
            } else if (answer[data] != 1) {
                LOGGER.log(Level.WARNING, String.format("%s: failure status 0x%02X", job, answer[data]));
                return false;
            } else if (frame[0] != ERASE_FLASH && frame[0] != RESET_DEVICE) {
                // Shows the frame's address field, which on word-addressed devices is half the
                // byte address; for example, byte address 0x1000 shows 0x00000800.
                bootloaderModel.setConsoleText(String.format("Written 0x%08X", ByteBuffer.wrap(frame).order(ByteOrder.LITTLE_ENDIAN).getInt(5)));
            }
            return true;
        } catch (IOException ex) {
            LOGGER.log(Level.WARNING, job + ": transfer failed", ex);
            return false;
        }
    }

    private List<byte[]> frames() {
        List<byte[]> frames = new ArrayList<>();
        MemoryModel m = memoryModel;
        switch (job) {
            case VERSION -> frames.add(frame(READ_VERSION, 0, 0, new byte[0]));
            case RESET -> frames.add(frame(RESET_DEVICE, 0, 0, new byte[0]));
            case ERASE_MCU32 -> frames.add(frame(ERASE_FLASH, 0, 0, new byte[0]));
            // The length field carries the number of rows from the bootloader offset to the end;
            // for example, size 0x8000, offset 0x800 and row 0x40 give 480 rows starting at 0x800.
            case ERASE -> frames.add(frame(ERASE_FLASH, (m.byteAlignedProgramMemorySize - m.byteAlignedBootloaderOffset) / m.byteAlignedEraseRowSize,
                    m.byteAlignedBootloaderOffset, new byte[0]));
            // Only flash writes can drop all-0xFF chunks, and only when the model's flag is set;
            // EEPROM and configuration send every chunk.
            case WRITE_FLASH -> chunks(frames, WRITE_FLASH, m.byteAlignedBootloaderOffset, application(), m.byteAlignedWriteBlockSize, m.skipErasedFlashLocationsFlag);
            case WRITE_EE -> chunks(frames, WRITE_EE_DATA, m.eepromStart, m.eeprom, m.byteAlignedWriteBlockSize, false);
            case WRITE_CONFIG -> chunks(frames, WRITE_CONFIG, m.configurationWordsStart, m.configurationWords, m.byteAlignedWriteBlockSize, false);
            case CHECKSUM -> checksum(frames, m.byteAlignedBootloaderOffset, application());
            // Covers WRITE_FLASH_MCU32 and CHECKSUM_MCU32, with one set of frames per run at that
            // run's own address.
            default -> {
                for (Map.Entry<Long, byte[]> run : mcu32MemoryModel.getRuns()) {
                    if (job == Job.WRITE_FLASH_MCU32) {
                        chunks(frames, WRITE_FLASH, run.getKey(), run.getValue(), MCU32_WRITE_BLOCK, false);
                    } else {
                        checksum(frames, run.getKey(), run.getValue());
                    }
                }
            }
        }
        return frames;
    }

    /**
     * Bytes outside the loaded program image read as 0xFF.
     */
    private byte[] application() {
        return memoryModel.readProgramMemory(memoryModel.byteAlignedBootloaderOffset,
                memoryModel.byteAlignedProgramMemorySize - memoryModel.byteAlignedBootloaderOffset);
    }

    private void chunks(List<byte[]> frames, int command, long address, byte[] image, int block, boolean skipErased) {
        // A final short chunk carries its own length; for example, 100 bytes in blocks of 64 give
        // frames of 64 at address and 36 at address + 64.
        for (int i = 0; i < image.length; i += block) {
            byte[] data = Arrays.copyOfRange(image, i, Math.min(i + block, image.length));
            if (!skipErased || !erased(data)) {
                frames.add(frame(command, data.length, address + i, data));
            }
        }
    }

    private static boolean erased(byte[] data) {
        for (byte b : data) {
            if (b != (byte) 0xFF) {
                return false;
            }
        }
        return true;
    }

    /** CALC_CHECKSUM over the image's range; the image's sum is the 16-bit sum of its little-endian words. */
    private void checksum(List<byte[]> frames, long address, byte[] image) {
        // Sums little-endian 16-bit words, ignores a trailing odd byte and keeps the low 16 bits;
        // for example, bytes 01 02 03 04 give 0x0201 + 0x0403 = 0x0604. The length field is the
        // byte count.
        int sum = 0;
        for (int i = 0; i + 1 < image.length; i += 2) {
            sum += (image[i] & 0xFF) | (image[i + 1] & 0xFF) << 8;
        }
        byte[] frame = frame(CALC_CHECKSUM, image.length, address, new byte[0]);
        imageSums.put(frame, sum & 0xFFFF);
        frames.add(frame);
    }

    /** The 9-byte header (PROTOCOL.md) and the data; PIC16 frames carry word addresses. */
    private byte[] frame(int command, int length, long byteAddress, byte[] data) {
        // Only write and erase commands carry the 0xAA55 unlock key; all other commands send zero.
        boolean unlock = command == WRITE_FLASH || command == ERASE_FLASH || command == WRITE_EE_DATA || command == WRITE_CONFIG;
        // Length and address are cut to 16 and 32 bits, and the address is halved for
        // word-addressed devices.
        return ByteBuffer.allocate(HEADER + data.length).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) command).putShort((short) length).putShort((short) (unlock ? 0xAA55 : 0))
                .putInt((int) (wordAddressed ? byteAddress / 2 : byteAddress)).put(data).array();
    }
}
