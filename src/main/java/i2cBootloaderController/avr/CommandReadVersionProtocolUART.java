package i2cBootloaderController.avr;

import com.microchip.mcu8.commandcore.ACommandBase;

import java.io.InputStream;
import java.io.OutputStream;

import readFileModel.MemoryModel;

/**
 * Reads the bootloader's version; the raw answer goes to the BootloaderModel.
 */
public class CommandReadVersionProtocolUART extends ACommandBase {

    public CommandReadVersionProtocolUART(InputStream in, OutputStream out, MemoryModel memoryModel) {
        super(in, out, memoryModel, Job.VERSION);
    }
}
