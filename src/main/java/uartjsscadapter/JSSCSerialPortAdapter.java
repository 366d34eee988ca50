/*
 * Adapts a jssc SerialPort to the CommunicationsInterface. connect opens the named port and
 * applies the baud, data bit, stop bit and parity values held at that moment. The two stream
 * objects forward reads and writes to whichever port the latest connect created. Settings changed
 * after connect apply only at the next connect, while the read timeout is read on every call.
 */
package uartjsscadapter;

import com.microchip.scf.CommunicationsInterface;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import jssc.SerialPort;
import jssc.SerialPortException;
import jssc.SerialPortList;
import jssc.SerialPortTimeoutException;

/**
 * A serial port opened through jssc. The port settings are applied at each connect.
 */
public class JSSCSerialPortAdapter implements CommunicationsInterface {

    /**
     * Public and written directly by the caller before connect; the defaults are jssc's 115200
     * baud, 8 data bit and 1 stop bit constants.
     */
    public int baudRate = SerialPort.BAUDRATE_115200;
    public int dataBits = SerialPort.DATABITS_8;
    public int stopBits = SerialPort.STOPBITS_1;
    private boolean parity;
    private int timeout;
    private String deviceName;
    private SerialPort port;

    private final InputStream inputStream = new InputStream() {
        @Override
        public int available() throws IOException {
            try {
                return port.getInputBufferBytesCount();
            } catch (SerialPortException ex) {
                throw new IOException(ex);
            }
        }

        @Override
        public int read() throws IOException {
            try {
                // Masking turns the signed byte into 0 to 255, so a received 0xFF reads as 255 and
                // not as -1, the end-of-stream value.
                return port.readBytes(1, timeout)[0] & 0xFF;
            } catch (SerialPortTimeoutException ex) {
                // A read that times out reports -1, so the caller sees end of stream instead of an
                // exception.
                return -1;
            } catch (SerialPortException ex) {
                throw new IOException(ex);
            }
        }
    };

    private final OutputStream outputStream = new OutputStream() {
        @Override
        public void write(int b) throws IOException {
            write(new byte[] {(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            try {
                // writeBytes takes a whole array, so the slice is copied first; off 2 and len 3
                // sends b[2], b[3] and b[4].
                port.writeBytes(Arrays.copyOfRange(b, off, off + len));
            } catch (SerialPortException ex) {
                throw new IOException(ex);
            }
        }
    };

    public void setParity(boolean parity) {
        this.parity = parity;
    }

    public boolean getParity() {
        return parity;
    }

    public int getBaudRate() {
        return baudRate;
    }

    public int getDataBits() {
        return dataBits;
    }

    public int getStopBits() {
        return stopBits;
    }

    @Override
    public void setTimeOut(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public String[] getAttachedDevices() {
        return SerialPortList.getPortNames();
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
        // Each connect makes a new SerialPort for the current name, replacing the one the streams
        // and disconnect used before.
        port = new SerialPort(deviceName);
        try {
            port.openPort();
            // Parameters are set after the port is open; parity true selects even parity, false
            // selects none.
            port.setParams(baudRate, dataBits, stopBits, parity ? SerialPort.PARITY_EVEN : SerialPort.PARITY_NONE);
        } catch (SerialPortException ex) {
            throw new IOException(ex);
        }
        return true;
    }

    @Override
    public void disconnect() throws IOException {
        try {
            port.closePort();
        } catch (SerialPortException ex) {
            throw new IOException(ex);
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
