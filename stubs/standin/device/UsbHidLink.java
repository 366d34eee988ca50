// Stands in for the 32-bit bootloader's USB HID function: 0x55 + frames taken from the 64-byte
// output reports (zero padded), 0x55 + answers sent back in zero padded 64-byte input reports.
package standin.device;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class UsbHidLink extends HidFunction {
    private final BlockingQueue<byte[]> fromHost = new LinkedBlockingQueue<>();

    public UsbHidLink() {
        InputStream in = new InputStream() {
            private byte[] current = new byte[0];
            private int position;

            @Override
            public int read() {
                try {
                    while (position == current.length) {
                        current = fromHost.take();
                        position = 0;
                        if (current.length == 0) {
                            return -1;
                        }
                    }
                } catch (InterruptedException ex) {
                    return -1;
                }
                return current[position++] & 0xFF;
            }
        };
        OutputStream out = new OutputStream() {
            @Override
            public void write(int b) {
                write(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                for (int i = 0; i < len; i += 64) {
                    toHost.add(Arrays.copyOf(Arrays.copyOfRange(b, off + i, off + Math.min(len, i + 64)), 64));
                }
            }
        };
        new UartLink(HidTargets.usb, in, out).start();
    }

    @Override
    public void report(byte[] report) {
        fromHost.add(report.clone());
    }

    @Override
    public void close() {
        fromHost.add(new byte[0]);
    }
}
