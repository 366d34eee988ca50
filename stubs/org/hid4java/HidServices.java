// Stands in for hid4java 0.8.0's HidServices (only what Hid4JavaUSBAdapter calls), in the standin build profile:
// two virtual devices are attached, an MCP2221 USB-to-I2C bridge and a 32-bit bootloader device.
package org.hid4java;

import java.util.List;

import standin.device.Mcp2221;
import standin.device.UsbHidLink;

public class HidServices {
    private final List<HidDevice> devices = List.of(
            new HidDevice(0x00DD, "MCP2221 USB-I2C/UART Combo", Mcp2221::new),
            new HidDevice(0x003C, "PIC32 HID Bootloader", UsbHidLink::new));

    public List<HidDevice> getAttachedHidDevices() {
        return devices;
    }
}
