/*
 * Sends one ERASE_FLASH frame with zero count and zero address over a stream pair; this job does
 * not read the 32-bit model it is given.
 */
package i2cBootloaderController.mcu32;

import com.microchip.mcu8.commandcore.ACommandBase;

import java.io.InputStream;
import java.io.OutputStream;

import readFileModel.MCU32MemoryModel;

/**
 * Erases the whole application (address 0, length 0).
 */
public class CommandEraseDeviceMCU32 extends ACommandBase {

    public CommandEraseDeviceMCU32(InputStream in, OutputStream out, MCU32MemoryModel memoryModel) {
        super(in, out, memoryModel, Job.ERASE_MCU32);
    }
}
