/*
 * Runs a command frame over an input and output stream pair. transfer drains stale input, sends
 * the sync byte and the frame, then polls for the answer until it is complete or the command's
 * timeout elapses. Both constructors pass head 1 to the core, because the echoed sync byte comes
 * before the header.
 */
package com.microchip.mcu8.commandcore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.locks.LockSupport;

import readFileModel.MCU32MemoryModel;
import readFileModel.MemoryModel;

/**
 * A command over a stream pair (UART, UDP, USB): each frame goes out after the 0x55 sync
 * byte, and the answer, echoed sync byte first, is read within the command's timeout.
 */
public abstract class ACommandBase extends ACommandCore {

    private final InputStream in;
    private final OutputStream out;

    protected ACommandBase(InputStream in, OutputStream out, MemoryModel memoryModel, Job job) {
        super(memoryModel, null, job, 1);
        this.in = in;
        this.out = out;
    }

    protected ACommandBase(InputStream in, OutputStream out, MCU32MemoryModel memoryModel, Job job) {
        super(null, memoryModel, job, 1);
        this.in = in;
        this.out = out;
    }

    @Override
    protected byte[] transfer(byte[] frame, int dataLength) throws IOException {
        // Discards bytes left from an earlier exchange so they are not read as this answer.
        while (in.available() > 0) {
            in.skip(in.available());
        }
        byte[] bytes = new byte[frame.length + 1];
        bytes[0] = SYNC;
        System.arraycopy(frame, 0, bytes, 1, frame.length);
        out.write(bytes);
        out.flush();
        byte[] answer = new byte[1 + HEADER];
        int got = 0;
        long end = System.currentTimeMillis() + timeout;
        while (got < answer.length && System.currentTimeMillis() < end) {
            int available = Math.min(in.available(), answer.length - got);
            if (available > 0) {
                got += Math.max(in.read(answer, got, available), 0);
                // Once the sync byte and header are in, the buffer grows to the data length the
                // header announces; for example, a length field of 2 makes it 12 bytes.
                if (got == 1 + HEADER) {
                    answer = Arrays.copyOf(answer, got + length(answer));
                }
            } else {
                LockSupport.parkNanos(1000000);
            }
        }
        // On timeout the partial answer is returned, and the core rejects it as too short.
        return Arrays.copyOf(answer, got);
    }
}
