package commands;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static readFileController.HexFileIOTest.hexFile;
import static readFileController.HexFileIOTest.record;

import exceptionclasses.TransactionFailureException;

import java.io.ByteArrayInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import observers.ALoraObserver;

import org.junit.jupiter.api.Test;

import standin.device.BootloaderDevice;
import standin.device.UartLink;

import unified.bootloader.model.IDeviceModel;
import unified.bootloader.model.UBootModel;
import unified.bootloader.model32bit.UBootModel32bit;
import unified.bootloader.modelMccAVR.UBootAVRMCU8Model;

class BootloadUartTest {

    private static final int[] DATA = {0x12, 0x34, 0x56, 0x78};
    private static final byte[] IMAGE = {0x12, 0x34, 0x56, 0x78};

    /** The host's console, collected from the model's console events. */
    static StringBuilder console(IDeviceModel model) {
        StringBuilder console = new StringBuilder();
        model.addConsolePropertyChangeListener(new ALoraObserver<IDeviceModel>() {
            @Override
            public void handleEvent(IDeviceModel value, String whatChanged) {
                if (whatChanged.equals("Console")) {
                    console.append(value.getConsoleText());
                }
            }
        });
        return console;
    }

    private static void wire(IDeviceModel model, BootloaderDevice device) throws IOException {
        PipedInputStream hostIn = new PipedInputStream(4096);
        PipedInputStream deviceIn = new PipedInputStream(4096);
        model.setInputStream(hostIn);
        model.setOutputStream(new PipedOutputStream(deviceIn));
        new UartLink(device, deviceIn, new PipedOutputStream(hostIn)).start();
    }

    private static UBootModel pic18(String fileName) {
        UBootModel model = new UBootModel();
        model.ubootPojo.setDeviceArchitecture("PIC18");
        model.ubootPojo.setFileName(fileName);
        model.setDeviceName("test");
        return model;
    }

    private static String run(UBootModel model) throws Exception {
        BootloadDFUFED bootload = new BootloadDFUFED();
        bootload.setDataModel(model);
        StringBuilder console = console(model);
        bootload.execute();
        return console.toString();
    }

    @Test
    void programsPic18() throws Exception {
        BootloaderDevice device = new BootloaderDevice("family=PIC18");
        UBootModel model = pic18(hexFile(record(0, 0x0400, DATA)).getPath());
        wire(model, device);
        assertTrue(run(model).contains("FULL Bootloader SUCCESSFUL"));
        assertArrayEquals(IMAGE, device.read(0x400, 4));
    }

    @Test
    void silentDeviceFailsTheChain() throws Exception {
        UBootModel model = pic18(hexFile(record(0, 0x0400, DATA)).getPath());
        model.setInputStream(new ByteArrayInputStream(new byte[0]));
        model.setOutputStream(OutputStream.nullOutputStream());
        assertTrue(run(model).contains("Device Failed to respond to command..."));
    }

    @Test
    void checksumMismatchFailsTheChain() throws Exception {
        UBootModel model = pic18(hexFile(record(0, 0x0400, DATA)).getPath());
        wire(model, new BootloaderDevice("family=PIC18"));
        model.setOutputStream(new FilterOutputStream(model.getOutputStream()) {
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                if (b[off + 1] == 0x02) {
                    b[off + 10] ^= 1; //the line flips a bit of each flash write
                }
                out.write(b, off, len);
            }
        });
        String console = run(model);
        assertTrue(console.contains("Flashed Programmed") && console.contains("Device Failed to respond to command..."));
        assertFalse(console.contains("Checksum Matched"));
    }

    @Test
    void emptyHexFileNameIsInvalid() {
        BootloadDFUFED bootload = new BootloadDFUFED();
        bootload.setDataModel(pic18(""));
        assertEquals("Hex File is Invalid", assertThrows(TransactionFailureException.class, bootload::execute).getMessage());
    }

    @Test
    void programs32bit() throws Exception {
        BootloaderDevice device = new BootloaderDevice("family=MCU32");
        UBootModel32bit model = new UBootModel32bit();
        model.ubootPojo32Bit.setFileName(hexFile(record(4, 0, 0x9D, 0x00), record(0, 0x0100, DATA)).getPath());
        model.setDeviceName("test");
        wire(model, device);
        BootloadDFUFED32bit bootload = new BootloadDFUFED32bit();
        bootload.setDataModel(model);
        StringBuilder console = console(model);
        bootload.execute();
        assertTrue(console.toString().contains("Device: Bootloaded Successful"));
        assertArrayEquals(IMAGE, device.read(0x9D000100L, 4));
    }

    @Test
    void programsAvrAndTakesItsSizesFromTheVersion() throws Exception {
        BootloaderDevice device = new BootloaderDevice("family=AVR");
        UBootAVRMCU8Model model = new UBootAVRMCU8Model();
        model.ubootPojoAVRMCU8.setDeviceArchitecture("Generated Protocol");
        model.ubootPojoAVRMCU8.setFileName(hexFile(record(0, 0x0200, DATA)).getPath());
        model.setDeviceName("test");
        wire(model, device);
        BootloadSerialAVRMCU8 bootload = new BootloadSerialAVRMCU8();
        bootload.setDataModel(model);
        StringBuilder console = console(model);
        bootload.execute();
        assertTrue(console.toString().contains("FULL Bootloader SUCCESSFUL"));
        assertArrayEquals(IMAGE, device.read(0x200, 4));
        assertEquals("0x00008000 0x00000200 0x80", model.ubootPojoAVRMCU8.getProgramMemorySize() + " "
                + model.ubootPojoAVRMCU8.getBootloaderOffset() + " " + model.ubootPojoAVRMCU8.getByteAlignedEraseRowSize());
    }
}
