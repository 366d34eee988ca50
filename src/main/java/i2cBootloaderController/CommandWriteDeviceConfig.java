/*
 * I2C command whose work is chosen by the WRITE_CONFIG job it passes to ACommandBaseI2C, together
 * with its link and memory model.
 */
package i2cBootloaderController;

import com.microchip.mcu8.commandcore.ACommandBaseI2C;
import com.microchip.scf.softwarelibraryinterfaces.i2c.I2CSoftwareLibraryCommunicationsInterface;

import readFileModel.MemoryModel;

/**
 * Writes the configuration words image.
 */
public class CommandWriteDeviceConfig extends ACommandBaseI2C {

    /**
     * The link and model are handed straight to the base class; this class adds no state.
     */
    public CommandWriteDeviceConfig(I2CSoftwareLibraryCommunicationsInterface i2c, MemoryModel memoryModel) {
        super(i2c, memoryModel, Job.WRITE_CONFIG);
    }
}
