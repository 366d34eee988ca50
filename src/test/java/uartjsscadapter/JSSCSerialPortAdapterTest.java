/*
 * Tests the JSSC serial adapter on a pair of linked pseudo-terminals made by an external socat
 * process. One end serves the host adapter and the other a second adapter acting as the device.
 * The ports must exist before any test runs, so they are created once for the class and the
 * process is ended afterwards.
 */
package uartjsscadapter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class JSSCSerialPortAdapterTest {

    private static Process socat;

    @BeforeAll
    static void startSocat() throws Exception {
        socat = new ProcessBuilder("socat", "-d", "-d", "pty,raw,echo=0,link=/dev/ttyUSB98", "pty,raw,echo=0,link=/dev/ttyUSB99")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // This waits up to 100 times 20 ms, two seconds in all, for socat to create the second
        // link.
        for (int i = 0; i < 100 && !new File("/dev/ttyUSB99").exists(); i++) {
            Thread.sleep(20);
        }
    }

    @AfterAll
    static void stopSocat() {
        socat.destroy();
    }

    @Test
    void connectsWithTheSettingsSetAfterAFirstConnectAndCarriesBytesBothWays() throws Exception {
        JSSCSerialPortAdapter host = new JSSCSerialPortAdapter();
        assertTrue(Arrays.asList(host.getAttachedDevices()).contains("/dev/ttyUSB98"));
        host.setDeviceName("/dev/ttyUSB98");
        host.setTimeOut(200);
        host.connect();
        // These settings change while connected, and the test expects them to be in force after
        // the disconnect and reconnect below.
        host.baudRate = 9600;
        host.stopBits = 2;
        host.setParity(true);
        host.disconnect();
        host.connect();
        String stty = new String(new ProcessBuilder("stty", "-F", "/dev/ttyUSB98", "-a").start().getInputStream().readAllBytes());
        // a pty keeps no parity bit (parenb is cleared); even parity shows as input parity checking
        assertTrue(stty.contains("speed 9600 baud"), stty);
        // The absence of -cstopb shows that two stop bits are set.
        assertFalse(stty.contains("-cstopb") || stty.contains("-inpck"), stty);

        JSSCSerialPortAdapter device = new JSSCSerialPortAdapter();
        device.setDeviceName("/dev/ttyUSB99");
        device.setTimeOut(2000);
        device.connect();
        byte[] frame = {0x55, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        host.getOutputStream().write(frame);
        assertArrayEquals(frame, device.getInputStream().readNBytes(frame.length));
        byte[] answer = {0x55, 0x09, 0x01, 0x00};
        device.getOutputStream().write(answer);
        Thread.sleep(100);
        // After a 100 ms wait, all four answer bytes are expected to be buffered at the host.
        assertEquals(answer.length, host.getInputStream().available());
        assertArrayEquals(answer, host.getInputStream().readNBytes(answer.length));
        // With nothing more sent, read is expected to return -1 rather than block; the host's
        // timeout is 200 ms.
        assertEquals(-1, host.getInputStream().read());
        device.disconnect();
        host.disconnect();
    }

    @Test
    void connectToAMissingPortFails() {
        JSSCSerialPortAdapter host = new JSSCSerialPortAdapter();
        host.setDeviceName("/dev/ttyUSB97");
        // socat makes no link named ttyUSB97, so connect must throw.
        assertThrows(IOException.class, host::connect);
    }
}
