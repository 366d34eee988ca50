package i2cBootloaderController.mcu32;

import com.microchip.mcu8.commandcore.ACommandBase;

import java.io.InputStream;
import java.io.OutputStream;

import readFileModel.MCU32MemoryModel;

/**
 * Writes each run of the image in chunks at its own address.
 */
public class CommandWriteDeviceFlashMCU32 extends ACommandBase {

    public CommandWriteDeviceFlashMCU32(InputStream in, OutputStream out, MCU32MemoryModel memoryModel) {
        super(in, out, memoryModel, Job.WRITE_FLASH_MCU32);
    }
}
