package i2cBootloaderController.mcu8;

import com.microchip.mcu8.commandcore.ACommandBaseI2C;
import com.microchip.scf.softwarelibraryinterfaces.i2c.I2CSoftwareLibraryCommunicationsInterface;

import readFileModel.MemoryModel;

/**
 * Reads the bootloader's version; the raw answer goes to the BootloaderModel.
 */
public class CommandReadVersionProtocolUSB extends ACommandBaseI2C {

    public CommandReadVersionProtocolUSB(I2CSoftwareLibraryCommunicationsInterface i2c, MemoryModel memoryModel) {
        super(i2c, memoryModel, Job.VERSION);
    }
}
