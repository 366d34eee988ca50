/*
 * Sends the configuration words image as WRITE_CONFIG frames over a stream pair, in write-block
 * chunks from the image's recorded start address.
 */
package i2cBootloaderController;

import com.microchip.mcu8.commandcore.ACommandBase;

import java.io.InputStream;
import java.io.OutputStream;

import readFileModel.MemoryModel;

/**
 * Writes the configuration words image.
 */
public class CommandWriteDeviceConfigUART extends ACommandBase {

    public CommandWriteDeviceConfigUART(InputStream in, OutputStream out, MemoryModel memoryModel) {
        super(in, out, memoryModel, Job.WRITE_CONFIG);
    }
}
