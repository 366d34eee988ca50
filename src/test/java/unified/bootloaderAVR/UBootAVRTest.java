package unified.bootloaderAVR;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.device.BootloaderDevice;
import standin.device.UartLink;

import task.ALoraTask;

import unified.MVController.MVController;

class UBootAVRTest {

    private static UBootAVR application;
    private static UBootAVRFXMLController controller;
    private static Parent root;

    @BeforeAll
    static void loadWindow() throws Exception {
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
        }
        Platform.setImplicitExit(false);
        onFx(() -> {
            application = new UBootAVR();
            controller = new UBootAVRFXMLController(application);
            FXMLLoader loader = new FXMLLoader(UBootAVR.class.getResource("UBootAVRFXML.fxml"));
            // Set before load() so that the FXML's fields and handlers bind to this controller
            // instance, which the tests then call.
            loader.setController(controller);
            root = loader.load();
            return root;
        });
    }

    @Test
    void programSerialReportsSuccessInConsole(@TempDir Path dir) throws Exception {
        Path hex = Files.writeString(dir.resolve("app.hex"), ":10020000000102030405060708090A0B0C0D0E0F76\n:00000001FF\n");
        Path host = dir.resolve("host");
        Path target = dir.resolve("target");
        Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + host, "pty,raw,echo=0,link=" + target).start();
        try {
            for (int i = 0; i < 100 && !(Files.exists(host) && Files.exists(target)); i++) {
                Thread.sleep(50);
            }
            BootloaderDevice device = new BootloaderDevice("family=AVR");
            new UartLink(device, new FileInputStream(target.toFile()), new FileOutputStream(target.toFile())).start();
            TextArea console = onFx(() -> {
                application.device.ubootPojoAVRMCU8.setFileName(hex.toString());
                application.device.ubootPojoAVRMCU8.setConsoleState(true);
                application.device.dfuPojoAVRMCU8.setComPort(host.toString());
                application.device.dfuPojoAVRMCU8.setConfigured(true);
                controller.programSerial();
                return (TextArea) window("Console").getScene().getRoot();
            });
            String text = "";
            // Polls every 100 ms for up to 60 s, stopping early on the success line or on any text
            // containing Failed.
            for (int i = 0; i < 600 && !text.contains("FULL Bootloader SUCCESSFUL") && !text.contains("Failed"); i++) {
                Thread.sleep(100);
                text = onFx(console::getText);
            }
            // On failure, the console text is shown as the assertion message.
            assertTrue(text.contains("FULL Bootloader SUCCESSFUL"), text);
            assertArrayEquals(new byte[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15}, device.read(0x200, 16));
        } finally {
            socat.destroy();
        }
    }

    @Test
    void programDeviceWithoutHexFileStartsNoCommandChain() throws Exception {
        // A fresh controller lets the asserts tell by identity whether another controller replaced
        // it, and by task state whether its chain ran.
        MVController idle = new MVController();
        application.injectController(idle);
        application.device.ubootPojoAVRMCU8.setFileName(null);
        // Posted without waiting for it to return, so the test stays free to find the alert and
        // press OK.
        Platform.runLater(() -> controller.programDevice(null));
        Window alert = null;
        for (int i = 0; i < 100 && alert == null; i++) {
            Thread.sleep(50);
            // An Alert's window has a DialogPane as its scene root, which is what singles it out
            // here.
            alert = onFx(() -> Window.getWindows().stream().filter(w -> w.getScene().getRoot() instanceof DialogPane).findFirst().orElse(null));
        }
        assertNotNull(alert);
        DialogPane pane = (DialogPane) alert.getScene().getRoot();
        assertEquals("Hex File Selection", pane.getHeaderText());
        onFx(() -> {
            ((Button) pane.lookupButton(ButtonType.OK)).fire();
            return null;
        });
        assertSame(idle, application.mvcController);
        // READY means the task was never started.
        assertEquals(Worker.State.READY, onFx(() -> idle.task.getState()));
    }

    @Test
    void portOrBridgeThatCannotBeOpenedStartsNoCommandChain(@TempDir Path dir) throws Exception {
        MVController idle = new MVController();
        application.injectController(idle);
        ALoraTask task = idle.task;
        Label status = (Label) root.lookup("#labelStatusResult");
        String serial = onFx(() -> {
            application.device.ubootPojoAVRMCU8.setFileName(dir.resolve("app.hex").toString());
            application.device.dfuPojoAVRMCU8.setComPort(dir.resolve("missing").toString());
            controller.programSerial();
            return status.getText();
        });
        String i2c = onFx(() -> {
            // No bridge is selected, so opening the I2C interface must fail.
            application.device.i2cPojoAVRMCU8.setDeviceSelected("None");
            controller.programI2C();
            return status.getText();
        });
        assertEquals("Failed to be able to connect to Serial Interface.", serial);
        assertEquals("Failed to be able to connect to I2C Interface.", i2c);
        assertSame(idle, application.mvcController);
        assertSame(task, idle.task);
    }

    private static Window window(String title) {
        return Window.getWindows().stream().filter(w -> w instanceof Stage && title.equals(((Stage) w).getTitle())).findFirst().get();
    }

    private static <T> T onFx(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        Platform.runLater(task);
        return task.get(10, TimeUnit.SECONDS);
    }
}
