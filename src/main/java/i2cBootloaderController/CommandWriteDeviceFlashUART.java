/*
 * Sends the application range from the bootloader offset over a stream pair, dropping all-0xFF
 * chunks when the model's skip flag is set.
 */
package i2cBootloaderController;

import com.microchip.mcu8.commandcore.ACommandBase;

import java.io.InputStream;
import java.io.OutputStream;

import readFileModel.MemoryModel;

/**
 * Writes the application image in write-block chunks.
 */
public class CommandWriteDeviceFlashUART extends ACommandBase {

    public CommandWriteDeviceFlashUART(InputStream in, OutputStream out, MemoryModel memoryModel) {
        super(in, out, memoryModel, Job.WRITE_FLASH);
    }
}
