package i2cBootloaderController.mcu32;

import com.microchip.mcu8.commandcore.ACommandBase;

import java.io.InputStream;
import java.io.OutputStream;

import readFileModel.MCU32MemoryModel;

/**
 * Compares the device's checksum of each run of the image with the run's.
 */
public class CommandChecksumMCU32 extends ACommandBase {

    public CommandChecksumMCU32(InputStream in, OutputStream out, MCU32MemoryModel memoryModel) {
        super(in, out, memoryModel, Job.CHECKSUM_MCU32);
    }
}
