/*
 * Drives the 32-bit bootloader window end to end. The FXML view is loaded once with its
 * controller. Tests then program an MCU32 BootloaderDevice over a socat pseudo-terminal pair or
 * over UDP, checking the console and device memory, and exercise the UDP settings dialog. All
 * JavaFX work goes through onFx. The application and its device model are shared by every test, so
 * a test that needs a pojo value reads the current one rather than assuming a default.
 */
package unified.bootloader32bit;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Button;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.Window;

import udpSettings32bit.UdpSettings32bit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.device.BootloaderDevice;
import standin.device.UartLink;
import standin.device.UdpDevice;

class UBoot32Test {

    /**
     * The sixteen data bytes of this HEX text, 0 to 15, are expected at 0x9D000100; IMAGE holds
     * them.
     */
    private static final String HEX = ":020000049D005D\n:10010000000102030405060708090A0B0C0D0E0F77\n:00000001FF\n";
    private static final byte[] IMAGE = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};

    private static UBoot32 application;
    private static UBoot32FXMLController controller;

    @BeforeAll
    static void loadWindow() throws Exception {
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
        }
        // Without this, closing the last open window, as the dialog tests do, would shut the FX
        // toolkit down for later tests.
        Platform.setImplicitExit(false);
        onFx(() -> {
            application = new UBoot32();
            controller = new UBoot32FXMLController(application);
            // The controller is built with the application and set on the loader before load,
            // rather than created by FXMLLoader.
            FXMLLoader loader = new FXMLLoader(UBoot32.class.getResource("UBoot32FXML.fxml"));
            loader.setController(controller);
            return loader.load();
        });
    }

    @Test
    void programSerialWritesTheImage(@TempDir Path dir) throws Exception {
        Path hex = Files.writeString(dir.resolve("app.hex"), HEX);
        Path host = dir.resolve("host");
        Path target = dir.resolve("target");
        // The pty links are made inside the temporary directory, so no fixed device path is
        // needed.
        Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + host, "pty,raw,echo=0,link=" + target).start();
        try {
            // This waits up to 100 times 50 ms, five seconds in all, for both links to appear.
            for (int i = 0; i < 100 && !(Files.exists(host) && Files.exists(target)); i++) {
                Thread.sleep(50);
            }
            BootloaderDevice device = new BootloaderDevice("family=MCU32");
            // The device side reads and writes the target pty through ordinary file streams.
            new UartLink(device, new FileInputStream(target.toFile()), new FileOutputStream(target.toFile())).start();
            // The file, protocol and port are put in the pojo first and programSerial is called
            // last, all on the FX thread.
            String console = programAndReadConsole(() -> {
                application.device.ubootPojo32Bit.setFileName(hex.toString());
                application.device.ubootPojo32Bit.setProtocolType("UART");
                application.device.dfuPojo32Bit.setComPort(host.toString());
                controller.programSerial();
            });
            assertTrue(console.contains("Device: Bootloaded Successful"), console);
            assertArrayEquals(IMAGE, device.read(0x9D000100L, 16));
        } finally {
            socat.destroy();
        }
    }

    @Test
    void programUdpWritesTheImageToTheAddressTypedInTheDialog(@TempDir Path dir) throws Exception {
        Path hex = Files.writeString(dir.resolve("app.hex"), HEX);
        BootloaderDevice device = new BootloaderDevice("family=MCU32");
        UdpDevice udp = new UdpDevice(device, 0);
        udp.start();
        String console = programAndReadConsole(() -> {
            application.device.ubootPojo32Bit.setFileName(hex.toString());
            application.device.ubootPojo32Bit.setProtocolType("UDP");
            new UdpSettings32bit(application).start();
            // The address and port go in through the dialog's fields and Apply button, not the
            // pojo, so programUdp relies on what the dialog stored.
            Stage dialog = window("UDP Settings");
            ((TextField) dialog.getScene().lookup("#textIpAddress")).setText("127.0.0.1");
            ((TextField) dialog.getScene().lookup("#textIpPort")).setText(Integer.toString(udp.getPort()));
            ((Button) dialog.getScene().lookup("#buttonApplySettings")).fire();
            controller.programUdp();
        });
        assertTrue(console.contains("Device: Bootloaded Successful"), console);
        assertArrayEquals(IMAGE, device.read(0x9D000100L, 16));
    }

    @Test
    void udpDialogKeepsAnInvalidAddressOutOfThePojo() throws Exception {
        TextField field = onFx(() -> {
            new UdpSettings32bit(application).start();
            return (TextField) window("UDP Settings").getScene().lookup("#textIpAddress");
        });
        // The current value is read first, since earlier tests may have changed the shared pojo.
        String stored = application.device.udpPojo32Bit.getIpAddress();
        onFx(() -> {
            // 256 is above the 255 a dotted part may hold, so the field turns red and the pojo
            // keeps its old value.
            field.setText("192.168.1.256");
            return null;
        });
        assertEquals(stored, application.device.udpPojo32Bit.getIpAddress());
        assertTrue(onFx(field::getStyle).contains("red"));
        onFx(() -> {
            window("UDP Settings").close();
            return null;
        });
    }

    @Test
    void udpDialogShowsTheSavedAddressAndPort() throws Exception {
        application.device.udpPojo32Bit.setIpAddress("127.0.0.1");
        application.device.udpPojo32Bit.setIpPort("7000");
        String shown = onFx(() -> {
            new UdpSettings32bit(application).start();
            Stage dialog = window("UDP Settings");
            String text = ((TextField) dialog.getScene().lookup("#textIpAddress")).getText() + ":"
                    + ((TextField) dialog.getScene().lookup("#textIpPort")).getText();
            // The dialog is closed in the same FX call, so later window lookups do not find it.
            dialog.close();
            return text;
        });
        assertEquals("127.0.0.1:7000", shown);
        assertEquals("127.0.0.1:7000", application.device.udpPojo32Bit.getIpAddress() + ":" + application.device.udpPojo32Bit.getIpPort());
    }

    // runs the steps on the FX thread, waits for the command chain to end and returns what it printed to the console
    private static String programAndReadConsole(FxSteps steps) throws Exception {
        TextArea console = onFx(() -> {
            // The console state is switched on before the Console window is looked up, and that
            // window's root is taken as the TextArea.
            application.device.ubootPojo32Bit.setConsoleState(true);
            return (TextArea) window("Console").getScene().getRoot();
        });
        // The length before the steps marks where this run's output starts, so older console text
        // is cut off.
        int before = onFx(() -> {
            int length = console.getLength();
            steps.run();
            return length;
        });
        // This polls the controller's task on the FX thread every 100 ms, up to 600 times or one
        // minute. After that the text is read whatever the task's state.
        for (int i = 0; i < 600 && !onFx(() -> application.mvcController.task.isDone()); i++) {
            Thread.sleep(100);
        }
        return onFx(() -> console.getText().substring(before));
    }

    private interface FxSteps {
        void run() throws Exception;
    }

    private static Stage window(String title) {
        // This takes the first Stage with that title; get throws NoSuchElementException if none is
        // open.
        return (Stage) Window.getWindows().stream().filter(w -> w instanceof Stage && title.equals(((Stage) w).getTitle())).findFirst().get();
    }

    private static <T> T onFx(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        // runLater queues the task on the FX thread. get waits up to 10 seconds and rethrows a
        // failure of the call inside ExecutionException. Calling onFx from the FX thread itself
        // would make get wait on a task queued behind it.
        Platform.runLater(task);
        return task.get(10, TimeUnit.SECONDS);
    }
}
