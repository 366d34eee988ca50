/*
 * Sends one header-only RESET_DEVICE frame over I2C and reads back a header plus one status byte,
 * which must be 1.
 */
package i2cBootloaderController.mcu8;

import com.microchip.mcu8.commandcore.ACommandBaseI2C;
import com.microchip.scf.softwarelibraryinterfaces.i2c.I2CSoftwareLibraryCommunicationsInterface;

import readFileModel.MemoryModel;

/**
 * Resets the device.
 */
public class CommandResetDevice extends ACommandBaseI2C {

    public CommandResetDevice(I2CSoftwareLibraryCommunicationsInterface i2c, MemoryModel memoryModel) {
        super(i2c, memoryModel, Job.RESET);
    }
}
