// Stands in for hid4java 0.8.0's HidDevice (only what Hid4JavaUSBAdapter calls, same signatures), in the
// standin build profile: reports go to and come from a virtual device function of standin.device.
package org.hid4java;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import standin.device.HidFunction;

public class HidDevice {
    private final int productId;
    private final String product;
    private final Supplier<HidFunction> plug;
    private HidFunction function;

    HidDevice(int productId, String product, Supplier<HidFunction> plug) {
        this.productId = productId;
        this.product = product;
        this.plug = plug;
    }

    public int getProductId() {
        return productId;
    }

    public String getProduct() {
        return product;
    }

    /**
     * Always returns true here, unlike hid4java, whose open returns false when the device cannot
     * be opened.
     */
    public synchronized boolean open() {
        if (function == null) {
            function = plug.get();
        }
        return true;
    }

    public synchronized void close() {
        if (function != null) {
            function.close();
            function = null;
        }
    }

    public int read(byte[] data, int timeoutMillis) {
        HidFunction f = current();
        if (f == null) {
            return -1;
        }
        try {
            byte[] report = f.toHost.poll(timeoutMillis, TimeUnit.MILLISECONDS);
            if (report == null) {
                return 0;
            }
            int count = Math.min(data.length, report.length);
            System.arraycopy(report, 0, data, 0, count);
            return count;
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            return -1;
        }
    }

    /**
     * reportId is ignored here, unlike hid4java, which sends it ahead of the message.
     */
    public int write(byte[] message, int packetLength, byte reportId) {
        HidFunction f = current();
        if (f == null) {
            return -1;
        }
        f.report(Arrays.copyOf(message, packetLength));
        return packetLength + 1;
    }

    private synchronized HidFunction current() {
        return function;
    }
}
