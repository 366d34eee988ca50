package com.microchip.scf.softwarelibraryinterfaces.i2c;

import com.microchip.scf.CommunicationsInterface;

import java.io.IOException;

/**
 * An I2C master reached through a lower-level link (an MCP2221 over USB HID).
 */
public interface I2CSoftwareLibraryCommunicationsInterface {

    /**
     * The address is a single byte, used by write and read.
     */
    void setI2CAddress(byte address);

    void setBitrate(int bitrate);

    /**
     * write and read go through this lower-level link.
     */
    void setLowerLevelCommunicationsInterface(CommunicationsInterface lowerLevel);

    /** Writes a block of bytes to the device at the I2C address. */
    void write(byte[] data) throws IOException;

    /** Reads a block of exactly length bytes from the device at the I2C address. */
    byte[] read(int length) throws IOException;
}
