/*
 * Stream-pair reset: the sync byte and a header-only RESET_DEVICE frame go out, and the echoed
 * answer must carry status 1.
 */
package i2cBootloaderController.mcu8;

import com.microchip.mcu8.commandcore.ACommandBase;

import java.io.InputStream;
import java.io.OutputStream;

import readFileModel.MemoryModel;

/**
 * Resets the device.
 */
public class CommandResetDeviceUART extends ACommandBase {

    public CommandResetDeviceUART(InputStream in, OutputStream out, MemoryModel memoryModel) {
        super(in, out, memoryModel, Job.RESET);
    }
}
