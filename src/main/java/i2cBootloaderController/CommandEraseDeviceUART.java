package i2cBootloaderController;

import com.microchip.mcu8.commandcore.ACommandBase;

import java.io.InputStream;
import java.io.OutputStream;

import readFileModel.MemoryModel;

/**
 * Erases the rows from the bootloader offset to the end of program memory.
 */
public class CommandEraseDeviceUART extends ACommandBase {

    public CommandEraseDeviceUART(InputStream in, OutputStream out, MemoryModel memoryModel) {
        super(in, out, memoryModel, Job.ERASE);
    }
}
