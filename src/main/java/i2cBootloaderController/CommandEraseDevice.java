package i2cBootloaderController;

import com.microchip.mcu8.commandcore.ACommandBaseI2C;
import com.microchip.scf.softwarelibraryinterfaces.i2c.I2CSoftwareLibraryCommunicationsInterface;

import readFileModel.MemoryModel;

/**
 * Erases the rows from the bootloader offset to the end of program memory.
 */
public class CommandEraseDevice extends ACommandBaseI2C {

    public CommandEraseDevice(I2CSoftwareLibraryCommunicationsInterface i2c, MemoryModel memoryModel) {
        super(i2c, memoryModel, Job.ERASE);
    }
}
