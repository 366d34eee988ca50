/*
 * Runs whole I2C bootload chains against a BootloaderDevice reached through the MCP2221 USB-I2C
 * bridge adapters. Each test puts a fresh device in the static HidTargets.i2c slot, builds a model
 * with a one-record hex image and connects it through connect. It then executes the command and
 * checks the console text and the bytes now held by the device. The console capture and the
 * failure helper come from BootloadUartTest, and the hex builders come from HexFileIOTest.
 */
package commands;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static readFileController.HexFileIOTest.hexFile;
import static readFileController.HexFileIOTest.record;

import i2cReadWriteStopXferFunctions.MCPUSBI2CBridgeAdapter;

import org.junit.jupiter.api.Test;

import standin.device.BootloaderDevice;
import standin.device.HidTargets;

import unified.bootloader.model.IDeviceModel;
import unified.bootloader.model.UBootModel;
import unified.bootloader.modelMccAVR.UBootAVRMCU8Model;

import usbhid4javaserviceprovider.Hid4JavaUSBAdapter;

class BootloadI2CTest {

    /**
     * These are the data bytes of the hex record; IMAGE holds the same values as the bytes the
     * device should end up with.
     */
    private static final int[] DATA = {0x12, 0x34, 0x56, 0x78};
    private static final byte[] IMAGE = {0x12, 0x34, 0x56, 0x78};

    /** Connects the model to the MCP2221 the way the windows do, the I2C target at the given address. */
    private static void connect(IDeviceModel model, int address) throws Exception {
        Hid4JavaUSBAdapter usb = new Hid4JavaUSBAdapter();
        usb.setTimeOut(1000);
        usb.setDeviceName("0x00DD MCP2221 USB-I2C/UART Combo");
        // The USB adapter is connected here, before the bridge is built on top of it and injected
        // into the model.
        usb.connect();
        MCPUSBI2CBridgeAdapter i2c = new MCPUSBI2CBridgeAdapter();
        // The address is narrowed to a byte. The passing tests use 0x12, and the no-response test
        // uses 0x13.
        i2c.setI2CAddress((byte) address);
        i2c.setBitrate(100000);
        i2c.setLowerLevelCommunicationsInterface(usb);
        model.injectI2CCommunicationInterface(i2c);
        model.setDeviceName("test");
    }

    private static BootloadI2CDFUFED pic18(int address, String configurationWords) throws Exception {
        UBootModel model = new UBootModel();
        model.ubootPojo.setDeviceArchitecture("PIC18");
        // The image holds the four DATA bytes at 0x0400, which programsPic18 reads back from the
        // device.
        model.ubootPojo.setFileName(hexFile(record(0, 0x0400, DATA)).getPath());
        model.ubootPojo.setProgramConfigurationWords(configurationWords);
        connect(model, address);
        BootloadI2CDFUFED bootload = new BootloadI2CDFUFED();
        bootload.setDataModel(model);
        return bootload;
    }

    private static String run(BootloadI2CDFUFED bootload) throws Exception {
        // The listener is registered before execute, so every message of the run is collected.
        StringBuilder console = BootloadUartTest.console(bootload.getDataModel());
        bootload.execute();
        return console.toString();
    }

    @Test
    void programsPic18() throws Exception {
        // HidTargets.i2c is static, so each test installs a new device and no memory contents
        // carry over between tests.
        HidTargets.i2c = new BootloaderDevice("family=PIC18");
        assertTrue(run(pic18(0x12, "Disabled")).contains("FULL Bootloader SUCCESSFUL"));
        assertArrayEquals(IMAGE, HidTargets.i2c.read(0x400, 4));
    }

    @Test
    void programsPic18ConfigurationWordsWhenEnabled() throws Exception {
        HidTargets.i2c = new BootloaderDevice("family=PIC18");
        String console = run(pic18(0x12, "Enabled"));
        // With configuration words enabled, the chain's configuration message must appear
        // alongside the final success.
        assertTrue(console.contains("Configuration Words Programmed") && console.contains("FULL Bootloader SUCCESSFUL"));
    }

    @Test
    void unacknowledgedAddressFailsTheChain() throws Exception {
        HidTargets.i2c = new BootloaderDevice("family=PIC18");
        // 0x13 is not the 0x12 the passing tests use. The chain is expected to throw after
        // printing the no-response message.
        assertTrue(BootloadUartTest.failing(pic18(0x13, "Disabled")).contains("Device Failed to respond to command..."));
    }

    @Test
    void programsAvrAndTakesItsSizesFromTheVersion() throws Exception {
        HidTargets.i2c = new BootloaderDevice("family=AVR");
        UBootAVRMCU8Model model = new UBootAVRMCU8Model();
        model.ubootPojoAVRMCU8.setDeviceArchitecture("Generated Protocol");
        model.ubootPojoAVRMCU8.setFileName(hexFile(record(0, 0x0200, DATA)).getPath());
        connect(model, 0x12);
        BootloadI2CDFUEDAVRMCU8 bootload = new BootloadI2CDFUEDAVRMCU8();
        bootload.setDataModel(model);
        StringBuilder console = BootloadUartTest.console(model);
        bootload.execute();
        assertTrue(console.toString().contains("FULL Bootloader SUCCESSFUL"));
        assertArrayEquals(IMAGE, HidTargets.i2c.read(0x200, 4));
        // None of these sizes is set before execute, so after the run the AVR pojo holds the
        // program memory size, bootloader offset and erase row size filled in from the device's
        // answers.
        assertEquals("0x00008000 0x00000200 0x80", model.ubootPojoAVRMCU8.getProgramMemorySize() + " "
                + model.ubootPojoAVRMCU8.getBootloaderOffset() + " " + model.ubootPojoAVRMCU8.getByteAlignedEraseRowSize());
    }
}
