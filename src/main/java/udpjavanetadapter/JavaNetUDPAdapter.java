/*
 * Adapts a connected DatagramSocket to the byte streams of CommunicationsInterface. Call
 * setDeviceName first, because connect splits that name at its last colon into host and port. Call
 * connect before using either stream, because both streams use the socket field. Each write sends
 * one datagram that holds exactly the bytes given. Reads take bytes one at a time from the last
 * received datagram and wait for the next datagram only once that one is used up.
 */
package udpjavanetadapter;

import com.microchip.scf.CommunicationsInterface;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;

/**
 * A UDP peer named "address:port", one datagram per write.
 */
public class JavaNetUDPAdapter implements CommunicationsInterface {

    private int timeout;
    private String deviceName;
    private DatagramSocket socket;
    /**
     * Starts empty, so the first read or available call triggers a receive.
     */
    private byte[] datagram = new byte[0];
    private int datagramPosition;

    private final InputStream inputStream = new InputStream() {
        @Override
        public int available() throws IOException {
            // Polls with a 1 ms wait so that available blocks only briefly. If nothing arrives, it
            // reports 0.
            if (datagramPosition == datagram.length) {
                receive(1);
            }
            return datagram.length - datagramPosition;
        }

        @Override
        public int read() throws IOException {
            // setSoTimeout(0) would wait forever, so a timeout of 0 becomes 1 ms. A timeout ends
            // the stream read with -1.
            if (datagramPosition == datagram.length && !receive(Math.max(1, timeout))) {
                return -1;
            }
            // The mask gives a value from 0 to 255, so a byte of 0xFF is not confused with the
            // end-of-stream value -1.
            return datagram[datagramPosition++] & 0xFF;
        }
    };

    private final OutputStream outputStream = new OutputStream() {
        @Override
        public void write(int b) throws IOException {
            write(new byte[] {(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // The packet carries no address, so it goes to the peer that connect fixed.
            socket.send(new DatagramPacket(b, off, len));
        }
    };

    private boolean receive(int timeoutMillis) throws IOException {
        // A 65536-byte buffer holds any UDP payload, so no datagram is cut short.
        DatagramPacket packet = new DatagramPacket(new byte[65536], 65536);
        socket.setSoTimeout(timeoutMillis);
        try {
            socket.receive(packet);
        } catch (SocketTimeoutException ex) {
            return false;
        }
        // Keeps only the received length. For example, a 12-byte datagram gives a 12-byte array
        // that is read from position 0.
        datagram = Arrays.copyOf(packet.getData(), packet.getLength());
        datagramPosition = 0;
        return true;
    }

    @Override
    public void setTimeOut(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public String[] getAttachedDevices() {
        return deviceName == null ? new String[0] : new String[] {deviceName};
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
        int colon = deviceName.lastIndexOf(':');
        socket = new DatagramSocket();
        socket.connect(new InetSocketAddress(deviceName.substring(0, colon), Integer.parseInt(deviceName.substring(colon + 1))));
        return true;
    }

    @Override
    public void disconnect() throws IOException {
        socket.close();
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
