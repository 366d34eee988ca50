/*
 * Sends a frame from the UDP adapter to a plain loopback socket acting as the device, and checks
 * that the socket's reply comes back through the adapter's input stream.
 */
package udpjavanetadapter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class JavaNetUDPAdapterTest {

    @Test
    void carriesAFrameToALocalSocketAndBack() throws Exception {
        // Port 0 lets the system pick a free port, which is then given to the adapter in host:port
        // form.
        try (DatagramSocket device = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            device.setSoTimeout(2000);
            JavaNetUDPAdapter host = new JavaNetUDPAdapter();
            host.setTimeOut(2000);
            host.setDeviceName("127.0.0.1:" + device.getLocalPort());
            host.connect();
            byte[] frame = {0x55, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
            host.getOutputStream().write(frame);
            DatagramPacket packet = new DatagramPacket(new byte[64], 64);
            device.receive(packet);
            assertArrayEquals(frame, Arrays.copyOf(packet.getData(), packet.getLength()));
            byte[] answer = {0x55, 0x09, 0x01, 0x00};
            // The reply goes to the address and port the frame came from. The test then expects
            // available() to count all four bytes with no wait first.
            device.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
            assertEquals(answer.length, host.getInputStream().available());
            assertArrayEquals(answer, host.getInputStream().readNBytes(answer.length));
            host.disconnect();
        }
    }
}
