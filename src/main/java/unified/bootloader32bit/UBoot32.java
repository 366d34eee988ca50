/*
 * JavaFX entry point for the 32-bit bootloader host. start loads the FXML view with a
 * UBoot32FXMLController that is given this application. It places the view in a BorderPane under a
 * File, Settings and View menu bar and shows the stage. The Open item stores the chosen path on
 * the model's ubootPojo32Bit. The Communication and Console items only set flags there. The inject
 * and set methods let callers replace the MVController, pass a device name to the model, and hand
 * it the streams of a CommunicationsInterface.
 */
package unified.bootloader32bit;

import com.microchip.scf.CommunicationsInterface;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.BorderPane;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import unified.MVController.MVController;
import unified.bootloader.model32bit.UBootModel32bit;

public class UBoot32 extends Application {

    public UBootModel32bit device = new UBootModel32bit();
    public MVController mvcController = new MVController();

    private static final Logger LOGGER = Logger.getLogger(UBoot32.class.getName());

    public static void main(String[] args) {
        launch(args);
    }

    @Override
    public void start(Stage stage) throws Exception {
        UBoot32FXMLController controller = new UBoot32FXMLController(this);
        FXMLLoader loader = new FXMLLoader(getClass().getResource("UBoot32FXML.fxml"));
        // setController must come before load, because load injects the FXML fields into the
        // controller and calls its initialize.
        loader.setController(controller);
        Parent node = loader.load();

        MenuItem openItem = new MenuItem("Open Hex File...");
        openItem.setOnAction(event -> {
            // setAll replaces the filters on each open, so repeated use does not stack duplicate
            // Hex entries.
            controller.fileOpenDialog.getExtensionFilters().setAll(new FileChooser.ExtensionFilter("Hex Files", "*.hex"));
            File file = controller.fileOpenDialog.showOpenDialog(stage);
            // showOpenDialog returns null when the chooser is cancelled, and the stored file name
            // is then left as it was.
            if (file != null) {
                device.ubootPojo32Bit.setFileName(file.getPath());
                LOGGER.log(Level.FINE, "Hex File: " + file.getPath());
            }
        });
        MenuItem exitItem = new MenuItem("Exit");
        exitItem.setOnAction(event -> Platform.exit());
        MenuItem communicationItem = new MenuItem("Communication...");
        communicationItem.setOnAction(event -> device.ubootPojo32Bit.setConfigurationChangedState(true));
        MenuItem consoleItem = new MenuItem("Console");
        consoleItem.setOnAction(event -> device.ubootPojo32Bit.setConsoleState(true));

        Menu fileMenu = new Menu("File");
        fileMenu.getItems().addAll(openItem, exitItem);
        Menu settingsMenu = new Menu("Settings");
        settingsMenu.getItems().add(communicationItem);
        Menu viewMenu = new Menu("View");
        viewMenu.getItems().add(consoleItem);

        BorderPane root = new BorderPane(node);
        root.setTop(new MenuBar(fileMenu, settingsMenu, viewMenu));
        stage.setScene(new Scene(root));
        stage.setTitle("Unified Bootloader Host - 32-bit");
        stage.show();
    }

    // the command executor's thread would keep the program running after its windows closed
    @Override
    public void stop() {
        System.exit(0);
    }

    public UBootModel32bit getModel() {
        return device;
    }

    public void injectController(MVController controller) {
        mvcController = controller;
    }

    public void setDeviceName(String name) {
        device.setDeviceName(name);
    }

    /**
     * Only the two streams reach the model, not the interface itself, so connecting and
     * disconnecting stay with the caller.
     */
    public void injectModelCommunicationInterface(CommunicationsInterface commsInterface) {
        device.setInputStream(commsInterface.getInputStream());
        device.setOutputStream(commsInterface.getOutputStream());
    }
}
