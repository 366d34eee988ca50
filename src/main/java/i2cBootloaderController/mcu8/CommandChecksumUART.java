package i2cBootloaderController.mcu8;

import com.microchip.mcu8.commandcore.ACommandBase;

import java.io.InputStream;
import java.io.OutputStream;

import readFileModel.MemoryModel;

/**
 * Compares the device's checksum of the application with the image's.
 */
public class CommandChecksumUART extends ACommandBase {

    public CommandChecksumUART(InputStream in, OutputStream out, MemoryModel memoryModel) {
        super(in, out, memoryModel, Job.CHECKSUM);
    }
}
