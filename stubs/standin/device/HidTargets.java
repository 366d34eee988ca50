// Stands in for the hardware behind the virtual USB HID devices of the stand-in org.hid4java:
// the I2C target on the MCP2221's bus and the 32-bit device on USB. Tests reach (or replace) them here;
// a replacement is used from the next I2C frame (MCP2221) or the next open() (32-bit device).
package standin.device;

public final class HidTargets {
    /** Bootloader device on the MCP2221's I2C bus (system property device.i2c.family, default PIC18). */
    public static BootloaderDevice i2c;
    /** Its 7-bit address (system property device.i2c.address, default 0x12). */
    public static int i2cAddress;
    /** 32-bit bootloader device on USB HID. */
    public static BootloaderDevice usb;

    static {
        reset();
    }

    private HidTargets() {
    }

    /** Recreates the devices, erased, from the system properties. */
    public static void reset() {
        i2c = new BootloaderDevice("family=" + System.getProperty("device.i2c.family", "PIC18"));
        i2cAddress = Integer.decode(System.getProperty("device.i2c.address", "0x12"));
        usb = new BootloaderDevice("family=MCU32");
    }
}
