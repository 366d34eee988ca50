package i2cBootloaderController.mcu32;

import com.microchip.mcu8.commandcore.ACommandBase;

import java.io.InputStream;
import java.io.OutputStream;

import readFileModel.MCU32MemoryModel;

/**
 * Reads the bootloader's version; the raw answer goes to the BootloaderModel.
 */
public class CommandReadVersionProtocolUARTMCU32 extends ACommandBase {

    public CommandReadVersionProtocolUARTMCU32(InputStream in, OutputStream out, MCU32MemoryModel memoryModel) {
        super(in, out, memoryModel, Job.VERSION);
    }
}
