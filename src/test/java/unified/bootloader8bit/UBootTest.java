package unified.bootloader8bit;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.device.BootloaderDevice;
import standin.device.HidTargets;
import standin.device.UartLink;

import task.ALoraTask;

class UBootTest {

    /**
     * One Intel HEX data record of bytes 0x00 to 0x0F at address 0x0400, followed by the
     * end-of-file record. Its checksum is 0x74 = 0x100 − (0x10 + 0x04 + 120), where 120 is the sum
     * of the data bytes. IMAGE holds the same 16 bytes.
     */
    private static final String HEX = ":10040000000102030405060708090A0B0C0D0E0F74\n:00000001FF\n";
    private static final byte[] IMAGE = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
    private static UBoot app;

    @BeforeAll
    static void startFx() {
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException ex) {
            // already started
        }
        // Without this, hiding the last window after a test would end the FX runtime, later
        // runLater tasks would never run, and every onFx would time out.
        Platform.setImplicitExit(false);
    }

    /** Hides the windows left showing, so that each test finds its own dialogs and console. */
    @AfterEach
    void hideWindows() throws Exception {
        onFx(() -> {
            // The list is copied to an array first because hiding a window removes it from the
            // live list that getWindows returns.
            for (Window window : Window.getWindows().toArray(new Window[0])) {
                window.hide();
            }
            return null;
        });
    }

    @Test
    void programsPic16OverUart(@TempDir Path dir) throws Exception {
        BootloaderDevice device = new BootloaderDevice("family=PIC16");
        Path link = dir.resolve("tty");
        // socat symlinks a raw pty without echo at link and joins its other side to socat's own
        // streams. UartLink therefore reads the application's bytes from socat's stdout and writes
        // its answers into socat's stdin.
        Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + link, "STDIO").start();
        new UartLink(device, socat.getInputStream(), socat.getOutputStream()).start();
        try {
            // Waits up to 100 × 50 ms = 5 s for the link to appear, then goes on regardless.
            for (int i = 0; i < 100 && !Files.exists(link); i++) {
                Thread.sleep(50);
            }
            Stage window = open(dir, "PIC16", "UART");
            onFx(() -> {
                Scene dialog = scene("Port Settings");
                ((ComboBox<String>) dialog.lookup("#comboComPort")).setValue(link.toString());
                button(dialog, "Apply").fire();
                return null;
            });
            program(window);
            assertArrayEquals(IMAGE, device.read(0x400, IMAGE.length));
        } finally {
            socat.destroy();
            socat.waitFor();
        }
    }

    @Test
    void programsPic18OverI2C(@TempDir Path dir) throws Exception {
        // Recreates the I2C target with erased flash, so bytes left by an earlier test cannot
        // satisfy the final check.
        HidTargets.reset();
        Stage window = open(dir, "PIC18", "I2C");
        onFx(() -> {
            Scene dialog = scene("I2C Settings");
            ((ComboBox<String>) dialog.lookup("#comboDevice")).setValue("0x00DD MCP2221 USB-I2C/UART Combo");
            button(dialog, "Apply").fire();
            return null;
        });
        program(window);
        assertArrayEquals(IMAGE, HidTargets.i2c.read(0x400, IMAGE.length));
    }

    @Test
    void i2cDialogKeepsInvalidAddressOut(@TempDir Path dir) throws Exception {
        open(dir, "PIC18", "I2C");
        String address = onFx(() -> {
            Scene dialog = scene("I2C Settings");
            ((TextField) dialog.lookup("#fieldAddress")).setText("0x1FF");
            button(dialog, "Apply").fire();
            return app.device.i2cPojo.getDeviceAddress();
        });
        assertEquals("0x12", address);
    }

    @Test
    void portThatCannotBeOpenedStartsNoCommandChain(@TempDir Path dir) throws Exception {
        Stage window = open(dir, "PIC18", "UART");
        String status = onFx(() -> {
            Scene dialog = scene("Port Settings");
            ((ComboBox<String>) dialog.lookup("#comboComPort")).setValue(dir.resolve("missing").toString());
            button(dialog, "Apply").fire();
            // Kept so that the identity check below shows whether Program Device replaced the task
            // with a new command chain.
            ALoraTask task = app.mvcController.task;
            button(window.getScene(), "Program Device").fire();
            return app.mvcController.task == task ? ((Label) window.getScene().lookup("#labelStatusResult")).getText() : "chain started";
        });
        assertEquals("Failed to be able to connect to Serial Interface.", status);
    }

    /** Opens the window with the family, protocol and a hex file chosen, and its settings and console windows. */
    private Stage open(Path dir, String family, String protocol) throws Exception {
        // Also run here, so that scene(title) cannot match a dialog left over from an earlier
        // window.
        hideWindows();
        Path hex = Files.writeString(dir.resolve("app.hex"), HEX);
        return onFx(() -> {
            app = new UBoot();
            Stage stage = new Stage();
            app.start(stage);
            ((ComboBox<String>) stage.getScene().lookup("#deviceList")).setValue(family);
            ((ComboBox<String>) stage.getScene().lookup("#comboProtocol")).setValue(protocol);
            app.device.ubootPojo.setFileName(hex.toString());
            // The tests later find these windows by title: Console, and for the Communication...
            // dialog either Port Settings for UART or I2C Settings for I2C.
            menuItem(stage, "Console").fire();
            menuItem(stage, "Communication...").fire();
            return stage;
        });
    }

    /** Presses Program Device and waits for the console's verdict and the disconnect. */
    private static void program(Stage window) throws Exception {
        onFx(() -> {
            button(window.getScene(), "Program Device").fire();
            return null;
        });
        TextArea console = onFx(() -> (TextArea) scene("Console").lookup("#console"));
        Label status = onFx(() -> (Label) window.getScene().lookup("#labelStatusResult"));
        // Both texts are required: the console verdict shows success, and the status text shows
        // the attempt has finished. waitUntil polls every 100 ms and fails after about 60 s.
        waitUntil(() -> console.getText().contains("FULL Bootloader SUCCESSFUL")
                && status.getText().equals("Attempt Completed. Result in Console."));
    }

    private static MenuItem menuItem(Stage stage, String text) {
        MenuBar bar = (MenuBar) ((BorderPane) stage.getScene().getRoot()).getTop();
        return bar.getMenus().stream().flatMap(m -> m.getItems().stream()).filter(i -> i.getText().equals(text)).findFirst().get();
    }

    private static Scene scene(String title) {
        return Window.getWindows().stream().filter(w -> w instanceof Stage && title.equals(((Stage) w).getTitle()))
                .findFirst().get().getScene();
    }

    private static Button button(Scene scene, String text) {
        // Matches nodes that carry the button style class, which every Button has, by their exact
        // text; get throws when none matches.
        return (Button) scene.getRoot().lookupAll(".button").stream().filter(b -> text.equals(((Button) b).getText())).findFirst().get();
    }

    private static <T> T onFx(Callable<T> action) throws Exception {
        FutureTask<T> task = new FutureTask<>(action);
        Platform.runLater(task);
        // The 10 s bound makes a stuck FX thread fail the test with TimeoutException instead of
        // hanging. An exception thrown by the action arrives wrapped in ExecutionException.
        return task.get(10, TimeUnit.SECONDS);
    }

    private static void waitUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; !onFx(done); i++) {
            assertTrue(i < 600, "timed out");
            Thread.sleep(100);
        }
    }
}
