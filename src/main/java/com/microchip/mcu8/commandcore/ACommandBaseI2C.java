package com.microchip.mcu8.commandcore;

import com.microchip.scf.softwarelibraryinterfaces.i2c.I2CSoftwareLibraryCommunicationsInterface;

import java.io.IOException;
import java.util.Arrays;

import readFileModel.MemoryModel;

/**
 * A command over I2C: the frame is written without the sync byte, then the answer is read
 * from the device; it ends where its header says.
 */
public abstract class ACommandBaseI2C extends ACommandCore {

    private final I2CSoftwareLibraryCommunicationsInterface i2c;

    protected ACommandBaseI2C(I2CSoftwareLibraryCommunicationsInterface i2c, MemoryModel memoryModel, Job job) {
        super(memoryModel, null, job, 0);
        this.i2c = i2c;
    }

    @Override
    protected byte[] transfer(byte[] frame, int dataLength) throws IOException {
        i2c.write(frame);
        byte[] answer = i2c.read(HEADER + dataLength);
        return Arrays.copyOf(answer, Math.min(answer.length, HEADER + length(answer)));
    }
}
