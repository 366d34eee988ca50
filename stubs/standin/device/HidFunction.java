// Stands in for the firmware of a USB HID device: takes the host's 64-byte output reports and
// queues the input reports it answers with.
package standin.device;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class HidFunction {
    public final BlockingQueue<byte[]> toHost = new LinkedBlockingQueue<>();

    public abstract void report(byte[] report);

    public void close() {
    }
}
