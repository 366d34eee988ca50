/*
 * Adapts a hid4java device to the byte streams of CommunicationsInterface. Device names take the
 * nameOf form, a hex product id followed by the product string. A name from getAttachedDevices can
 * therefore be given to setDeviceName and then to connect, which opens the first attached device
 * with that name. Writes are split into zero-padded 64-byte reports. Reads take bytes from the
 * last report read and fetch the next report once it is used up. connect must come before either
 * stream is used, because both streams rely on the device field.
 */
package usbhid4javaserviceprovider;

import com.microchip.scf.CommunicationsInterface;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import org.hid4java.HidDevice;
import org.hid4java.HidManager;

/**
 * A USB HID device opened through hid4java, carrying bytes in 64-byte reports.
 */
public class Hid4JavaUSBAdapter implements CommunicationsInterface {

    private static final int REPORT_SIZE = 64;

    private int timeout;
    private String deviceName;
    private HidDevice device;
    private byte[] report = new byte[0];
    private int reportPosition;

    private final InputStream inputStream = new InputStream() {
        @Override
        public int available() throws IOException {
            // Polls for 1 ms so that available barely blocks. With no report it returns 0.
            if (reportPosition == report.length) {
                readReport(1);
            }
            return report.length - reportPosition;
        }

        @Override
        public int read() throws IOException {
            // If the wait for the next report times out with no data, the stream read ends with
            // -1.
            if (reportPosition == report.length && !readReport(timeout)) {
                return -1;
            }
            return report[reportPosition++] & 0xFF;
        }
    };

    private final OutputStream outputStream = new OutputStream() {
        @Override
        public void write(int b) throws IOException {
            write(new byte[] {(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // For example, 100 bytes become two reports: bytes 0 to 63, then bytes 64 to 99
            // followed by 28 zero bytes. A len of 0 sends nothing.
            for (int i = 0; i < len; i += REPORT_SIZE) {
                byte[] message = new byte[REPORT_SIZE];
                System.arraycopy(b, off + i, message, 0, Math.min(REPORT_SIZE, len - i));
                // Every report goes out at the full 64 bytes with report id 0. A negative result
                // is treated as a failed write.
                if (device.write(message, REPORT_SIZE, (byte) 0) < 0) {
                    throw new IOException("Failed to write to " + deviceName);
                }
            }
        }
    };

    private static String nameOf(HidDevice hidDevice) {
        // For example, product id 0x3C gives "0x003C " followed by the product string.
        return String.format("0x%04X %s", hidDevice.getProductId(), hidDevice.getProduct());
    }

    private boolean readReport(int timeoutMillis) throws IOException {
        byte[] data = new byte[REPORT_SIZE];
        int count = device.read(data, timeoutMillis);
        // A negative count is an error. A count of 0 is a timeout, which leaves report empty so
        // that the next read fetches again.
        if (count < 0) {
            throw new IOException("Failed to read from " + deviceName);
        }
        // Keeps only the count bytes actually read, so unread buffer bytes are never returned.
        report = Arrays.copyOf(data, count);
        reportPosition = 0;
        return count > 0;
    }

    @Override
    public void setTimeOut(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public String[] getAttachedDevices() {
        return HidManager.getHidServices().getAttachedHidDevices().stream().map(Hid4JavaUSBAdapter::nameOf).toArray(String[]::new);
    }

    @Override
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    @Override
    public String getDeviceName() {
        return deviceName;
    }

    @Override
    public boolean connect() throws IOException {
        // Matches on the nameOf string, so when two devices share a product id and product string,
        // the first one listed is chosen.
        device = HidManager.getHidServices().getAttachedHidDevices().stream().filter(d -> nameOf(d).equals(deviceName)).findFirst().orElse(null);
        if (device == null || !device.open()) {
            throw new IOException("Failed to open USB device " + deviceName);
        }
        return true;
    }

    @Override
    public void disconnect() throws IOException {
        // Guarded because disconnect may run when connect never found a device.
        if (device != null) {
            device.close();
        }
    }

    @Override
    public InputStream getInputStream() {
        return inputStream;
    }

    @Override
    public OutputStream getOutputStream() {
        return outputStream;
    }
}
