/*
 * Opens the CAN settings dialog as an application-modal window built from an FXML view, whose
 * controller gets the dialog stage and the model last given to setModel. show blocks until the
 * dialog closes, and load errors are logged to the console instead of being thrown.
 */
package unified.bootloader16bit.phy.can;

import console16bit.Console;

import java.io.IOException;
import java.util.logging.Level;

import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.stage.Modality;
import javafx.stage.Stage;

/**
 * Class to configure CAN
 *
 */
class ConfigImpl implements Config {

    /**
     * Stays null until setModel is called, and show passes it to the Controller as it is.
     */
    private Model model = null;
    private final Console console;

    /**
     * ConfigImpl constructor
     *
     * @param console the console
     */
    public ConfigImpl(Console console) {
        this.console = console;
    }

    /**
     * setModel method
     *
     * @param model Model
     */
    @Override
    public void setModel(Model model) {
        this.model = model;
    }

    /**
     * Show method.
     */
    @Override
    public void show() {
        try {
            Stage dialogStage = new Stage();
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/unified/bootloader16bit/phy/can/View.fxml"));
            // Ignores the requested class and always builds a Controller.
            loader.setControllerFactory(controllerClass -> new Controller(dialogStage, model));
            dialogStage.initModality(Modality.APPLICATION_MODAL);
            dialogStage.setScene(new Scene(loader.load()));
            dialogStage.setTitle("CAN Settings");
            // Blocks the caller until the user closes the dialog.
            dialogStage.showAndWait();
        } catch (IOException | NullPointerException e) {
            // A failed FXML load ends here, so no window opens.
            console.addConsoleText(Level.SEVERE, "Unable to load configuration window");
        }
    }
}
