/*
 * Runs the serial bootload commands for PIC18, 32-bit and AVR models against an in-process
 * BootloaderDevice joined to the model by pipes. wire connects the model's streams to a UartLink,
 * which feeds host frames to the device and carries its answers back. console collects the model's
 * console events so each test can check the printed outcome, and failing expects the chain to
 * throw. Failure tests use a silent stream, a stream that alters flash writes, or a device that
 * refuses the erase. console and failing are also used by the I2C tests.
 */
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
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import standin.device.BootloaderDevice;
import standin.device.UartLink;

import unified.bootloader.model.IDeviceModel;
import unified.bootloader.model.UBootModel;
import unified.bootloader.model32bit.UBootModel32bit;
import unified.bootloader.modelMccAVR.UBootAVRMCU8Model;

class BootloadUartTest {

    /**
     * These are the hex record data; IMAGE holds the same four values, expected back in device
     * memory.
     */
    private static final int[] DATA = {0x12, 0x34, 0x56, 0x78};
    private static final byte[] IMAGE = {0x12, 0x34, 0x56, 0x78};

    /** The host's console, collected from the model's console events. */
    static StringBuilder console(IDeviceModel model) {
        StringBuilder console = new StringBuilder();
        // Only events named Console are taken, each appending the model's current console text.
        // The listener must be added before the command runs, or earlier messages are missed.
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
        // There are two 4096-byte pipes: what the model writes reaches deviceIn, and what UartLink
        // writes reaches hostIn, which the model reads. A PipedOutputStream write blocks while its
        // pipe is full until the other side reads.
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

    private static BootloadDFUFED bootload(UBootModel model) {
        BootloadDFUFED bootload = new BootloadDFUFED();
        bootload.setDataModel(model);
        return bootload;
    }

    private static String run(UBootModel model) throws Exception {
        StringBuilder console = console(model);
        bootload(model).execute();
        return console.toString();
    }

    /** Runs a bootload that must fail with a TransactionFailureException; returns what it printed to the console. */
    static String failing(ICommand<?> bootload) {
        StringBuilder console = console(bootload.getDataModel());
        // The console text gathered up to the exception is returned, so tests can see which steps
        // were printed before the chain stopped.
        assertThrows(TransactionFailureException.class, bootload::execute);
        return console.toString();
    }

    private static UBootAVRMCU8Model avr(String fileName) {
        UBootAVRMCU8Model model = new UBootAVRMCU8Model();
        model.ubootPojoAVRMCU8.setDeviceArchitecture("Generated Protocol");
        model.ubootPojoAVRMCU8.setFileName(fileName);
        model.setDeviceName("test");
        return model;
    }

    @Test
    void programsPic18() throws Exception {
        BootloaderDevice device = new BootloaderDevice("family=PIC18");
        UBootModel model = pic18(hexFile(record(0, 0x0400, DATA)).getPath());
        wire(model, device);
        assertTrue(run(model).contains("FULL Bootloader SUCCESSFUL"));
        // device.read returns the four bytes now held at 0x400, the address of the hex record.
        assertArrayEquals(IMAGE, device.read(0x400, 4));
    }

    @Test
    void silentDeviceFailsTheChain() throws Exception {
        UBootModel model = pic18(hexFile(record(0, 0x0400, DATA)).getPath());
        // An empty input stream is at its end at once, and the null output stream drops every
        // frame, so no answer ever arrives.
        model.setInputStream(new ByteArrayInputStream(new byte[0]));
        model.setOutputStream(OutputStream.nullOutputStream());
        assertTrue(failing(bootload(model)).contains("Device Failed to respond to command..."));
    }

    @Test
    void checksumMismatchFailsTheChain() throws Exception {
        UBootModel model = pic18(hexFile(record(0, 0x0400, DATA)).getPath());
        wire(model, new BootloaderDevice("family=PIC18"));
        // This wraps the piped stream set by wire, so it must come after wire; from here on the
        // model writes through the filter.
        model.setOutputStream(new FilterOutputStream(model.getOutputStream()) {
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                // Frames are picked by a second byte of 0x02. The flip is made in the caller's own
                // array, and the frame is then passed on at its full length.
                if (b[off + 1] == 0x02) {
                    b[off + 10] ^= 1; //the line flips a bit of each flash write
                }
                out.write(b, off, len);
            }
        });
        String console = failing(bootload(model));
        // The write step still prints its message, and the chain then fails without ever printing
        // the checksum match.
        assertTrue(console.contains("Flashed Programmed") && console.contains("Device Failed to respond to command..."));
        assertFalse(console.contains("Checksum Matched"));
    }

    @Test
    void emptyHexFileNameIsInvalid() {
        // No streams are set and the file name is empty; the exception's message must be exactly
        // this text.
        assertEquals("Hex File is Invalid", assertThrows(TransactionFailureException.class, bootload(pic18(""))::execute).getMessage());
    }

    @Test
    void programs32bit() throws Exception {
        BootloaderDevice device = new BootloaderDevice("family=MCU32");
        UBootModel32bit model = new UBootModel32bit();
        // The type 4 record sets the upper 16 address bits to 0x9D00, so the data record at 0x0100
        // lands at 0x9D000100, the address read back below.
        model.ubootPojo32Bit.setFileName(hexFile(record(4, 0, 0x9D, 0x00), record(0, 0x0100, DATA)).getPath());
        model.setDeviceName("test");
        wire(model, device);
        BootloadDFUFED32bit bootload = new BootloadDFUFED32bit();
        bootload.setDataModel(model);
        StringBuilder console = console(model);
        bootload.execute();
        // The 32-bit chain reports success with a different message than the PIC18 and AVR chains.
        assertTrue(console.toString().contains("Device: Bootloaded Successful"));
        assertArrayEquals(IMAGE, device.read(0x9D000100L, 4));
    }

    /** The AVR device, or a legacy one whose version answer lacks the (E) device size byte, d[8]. */
    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void programsAvrAndTakesItsSizesFromTheVersion(boolean legacy) throws Exception {
        BootloaderDevice device = new BootloaderDevice("family=AVR") {
            @Override
            public synchronized byte[] answer(byte[] frame) {
                byte[] answer = super.answer(frame);
                // Frames that do not start with 0x00, and every frame in the non-legacy run, get
                // the device's normal answer.
                if (!legacy || frame[0] != 0x00) {
                    return answer;
                }
                // The legacy answer is one byte shorter: bytes 0 to 16 are kept, byte 17 is
                // dropped, and the rest shift down by one. For a 20-byte answer, indexes 18 and 19
                // move to 17 and 18. Byte 1 is then lowered by one to go with the drop.
                byte[] legacyAnswer = new byte[answer.length - 1];
                System.arraycopy(answer, 0, legacyAnswer, 0, 17);
                System.arraycopy(answer, 18, legacyAnswer, 17, legacyAnswer.length - 17);
                legacyAnswer[1]--;
                return legacyAnswer;
            }
        };
        UBootAVRMCU8Model model = avr(hexFile(record(0, 0x0200, DATA)).getPath());
        wire(model, device);
        BootloadSerialAVRMCU8 bootload = new BootloadSerialAVRMCU8();
        bootload.setDataModel(model);
        StringBuilder console = console(model);
        bootload.execute();
        assertTrue(console.toString().contains("FULL Bootloader SUCCESSFUL"));
        assertArrayEquals(IMAGE, device.read(0x200, 4));
        // Both runs must end with the same three sizes, so the chain has to reach them without the
        // dropped byte as well.
        assertEquals("0x00008000 0x00000200 0x80", model.ubootPojoAVRMCU8.getProgramMemorySize() + " "
                + model.ubootPojoAVRMCU8.getBootloaderOffset() + " " + model.ubootPojoAVRMCU8.getByteAlignedEraseRowSize());
    }

    @Test
    void avrEraseRefusedFailsTheChain() throws Exception {
        UBootAVRMCU8Model model = avr(hexFile(record(0, 0x0200, DATA)).getPath());
        wire(model, new BootloaderDevice("family=AVR", "start=0x400")); //its application starts above the boot end it reports
        BootloadSerialAVRMCU8 bootload = new BootloadSerialAVRMCU8();
        bootload.setDataModel(model);
        String console = failing(bootload);
        // The erase step prints its start, and the chain then throws without the erase success
        // message.
        assertTrue(console.contains("Erasing Device ...") && console.contains("Device Failed to respond to command..."));
        assertFalse(console.contains("Erase Successful"));
    }
}
