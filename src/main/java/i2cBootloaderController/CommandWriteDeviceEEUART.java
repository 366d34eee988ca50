/*
 * Stream-pair EEPROM write: every write-block chunk of the image is sent, each addressed from the
 * image's start.
 */
package i2cBootloaderController;

import com.microchip.mcu8.commandcore.ACommandBase;

import java.io.InputStream;
import java.io.OutputStream;

import readFileModel.MemoryModel;

/**
 * Writes the EEPROM image.
 */
public class CommandWriteDeviceEEUART extends ACommandBase {

    public CommandWriteDeviceEEUART(InputStream in, OutputStream out, MemoryModel memoryModel) {
        super(in, out, memoryModel, Job.WRITE_EE);
    }
}
