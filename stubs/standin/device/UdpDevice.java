// Stands in for a 32-bit bootloader device on the network: one 0x55 + frame per UDP datagram on
// 127.0.0.1, the 0x55 + answer sent back to the sender.
// main args: [port, default 6234] [key=value settings of BootloaderDevice, family defaults to MCU32].
package standin.device;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UdpDevice extends Thread {
    private static final Logger LOGGER = Logger.getLogger(UdpDevice.class.getName());

    private final BootloaderDevice device;
    private final DatagramSocket socket;

    /** Bound when it returns; start() then serves the device. */
    public UdpDevice(BootloaderDevice device, int port) throws IOException {
        this.device = device;
        this.socket = new DatagramSocket(port, InetAddress.getByName("127.0.0.1"));
        setDaemon(true);
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    @Override
    public void run() {
        byte[] buffer = new byte[65536];
        try {
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                if (packet.getLength() == 0 || buffer[0] != 0x55) {
                    continue;
                }
                byte[] answer = device.answer(Arrays.copyOfRange(buffer, 1, packet.getLength()));
                if (answer != null) {
                    byte[] out = new byte[answer.length + 1];
                    out[0] = 0x55;
                    System.arraycopy(answer, 0, out, 1, answer.length);
                    socket.send(new DatagramPacket(out, out.length, packet.getSocketAddress()));
                }
            }
        } catch (IOException ex) {
            LOGGER.log(Level.SEVERE, "UDP device stopped", ex);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = 6234;
        List<String> settings = new ArrayList<>(List.of("family=MCU32"));
        for (String arg : args) {
            if (arg.contains("=")) {
                settings.add(arg);
            } else {
                port = Integer.parseInt(arg);
            }
        }
        UdpDevice udp = new UdpDevice(new BootloaderDevice(settings.toArray(new String[0])), port);
        System.out.println("ready udp 127.0.0.1:" + port);
        udp.run();
    }
}
