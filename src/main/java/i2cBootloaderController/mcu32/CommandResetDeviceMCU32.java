/*
 * Sends a single header-only RESET_DEVICE frame over a stream pair; success needs status byte 1,
 * and no console text is reported.
 */
package i2cBootloaderController.mcu32;

import com.microchip.mcu8.commandcore.ACommandBase;

import java.io.InputStream;
import java.io.OutputStream;

import readFileModel.MCU32MemoryModel;

/**
 * Resets the device.
 */
public class CommandResetDeviceMCU32 extends ACommandBase {

    public CommandResetDeviceMCU32(InputStream in, OutputStream out, MCU32MemoryModel memoryModel) {
        super(in, out, memoryModel, Job.RESET);
    }
}
