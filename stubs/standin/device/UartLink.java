// Stands in for the bootloader's UART receive loop: takes 0x55 + frame from the host and sends
// 0x55 + answer back, over any stream pair (serial pty, HID reports, tests' piped streams).
package standin.device;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UartLink extends Thread {
    private static final Logger LOGGER = Logger.getLogger(UartLink.class.getName());

    private final BootloaderDevice device;
    private final InputStream fromHost;
    private final OutputStream toHost;

    public UartLink(BootloaderDevice device, InputStream fromHost, OutputStream toHost) {
        this.device = device;
        this.fromHost = fromHost;
        this.toHost = toHost;
        setDaemon(true);
    }

    @Override
    public void run() {
        try {
            int b;
            while ((b = fromHost.read()) != -1) {
                if (b != 0x55) {
                    continue; //zero padding of HID reports between frames
                }
                byte[] frame = readFully(new byte[9], 0);
                int command = frame[0] & 0xFF;
                if (command == BootloaderDevice.WRITE_FLASH || command == BootloaderDevice.WRITE_EE_DATA || command == BootloaderDevice.WRITE_CONFIG) {
                    byte[] withData = new byte[9 + ((frame[1] & 0xFF) | (frame[2] & 0xFF) << 8)];
                    System.arraycopy(frame, 0, withData, 0, 9);
                    frame = readFully(withData, 9);
                }
                byte[] answer = device.answer(frame);
                if (answer != null) {
                    byte[] out = new byte[answer.length + 1];
                    out[0] = 0x55;
                    System.arraycopy(answer, 0, out, 1, answer.length);
                    toHost.write(out);
                    toHost.flush();
                }
            }
        } catch (IOException ex) {
            LOGGER.log(Level.FINE, "Link closed", ex);
        }
    }

    private byte[] readFully(byte[] buffer, int offset) throws IOException {
        while (offset < buffer.length) {
            int n = fromHost.read(buffer, offset, buffer.length - offset);
            if (n < 0) {
                throw new EOFException();
            }
            offset += n;
        }
        return buffer;
    }
}
