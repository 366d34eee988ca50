// Stands in for the bootloader device on a USB serial adapter: socat makes a pty linked as
// /dev/ttyUSB90 (a name jssc lists) and the device answers on socat's other end.
// main args: [link path] [key=value settings of BootloaderDevice].
package standin.device;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SerialDevice extends Thread {
    private static final Logger LOGGER = Logger.getLogger(SerialDevice.class.getName());

    private final BootloaderDevice device;
    private final String link;
    private Process socat;
    private BufferedReader socatLog;

    /** Returns when the link exists; start() then serves the device until the JVM exits. */
    public SerialDevice(BootloaderDevice device, String link) throws IOException {
        this.device = device;
        this.link = link;
        setDaemon(true);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> socat.destroy()));
        startSocat();
    }

    private void startSocat() throws IOException {
        socat = new ProcessBuilder("socat", "-d", "-d", "pty,raw,echo=0,link=" + link, "STDIO").start();
        socatLog = new BufferedReader(new InputStreamReader(socat.getErrorStream()));
        String line;
        while ((line = socatLog.readLine()) != null && !line.contains("PTY is")) {
            continue;
        }
        System.out.println("ready " + link + " -> " + (line == null ? "?" : line.substring(line.indexOf("PTY is") + 7)));
    }

    @Override
    public void run() {
        try {
            while (true) {
                new UartLink(device, socat.getInputStream(), socat.getOutputStream()).start();
                while (socatLog.readLine() != null) {
                    continue;
                }
                socat.waitFor();
                Thread.sleep(100);
                startSocat();
            }
        } catch (IOException | InterruptedException ex) {
            LOGGER.log(Level.SEVERE, "socat stopped", ex);
        }
    }

    public static void main(String[] args) throws Exception {
        String link = "/dev/ttyUSB90";
        List<String> settings = new ArrayList<>();
        for (String arg : args) {
            if (arg.startsWith("/dev/")) {
                link = arg;
            } else {
                settings.add(arg);
            }
        }
        new SerialDevice(new BootloaderDevice(settings.toArray(new String[0])), link).run();
    }
}
