package i2cBootloaderController.mcu8;

import com.microchip.mcu8.commandcore.ACommandBaseI2C;
import com.microchip.scf.softwarelibraryinterfaces.i2c.I2CSoftwareLibraryCommunicationsInterface;

import readFileModel.MemoryModel;

/**
 * Compares the device's checksum of the application with the image's.
 */
public class CommandChecksum extends ACommandBaseI2C {

    public CommandChecksum(I2CSoftwareLibraryCommunicationsInterface i2c, MemoryModel memoryModel) {
        super(i2c, memoryModel, Job.CHECKSUM);
    }
}
