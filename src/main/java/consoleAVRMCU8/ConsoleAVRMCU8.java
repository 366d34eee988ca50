/*
 * Owns a single modal console window for the UBootAVR application. The first getConsole call
 * constructs it, keeping the application reference and then calling start, which loads the FXML
 * form with a controller that subscribes to that application's model; init later shows the window.
 * Any exception from start is logged and leaves the stage without a scene.
 */
package consoleAVRMCU8;

import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Modality;
import javafx.stage.Stage;

import unified.bootloaderAVR.UBootAVR;

public class ConsoleAVRMCU8 {
    private static ConsoleAVRMCU8 consoleApplication = null;
    /**
     * The stage is created with the object, so the first getConsole call has to come from the
     * JavaFX application thread.
     */
    Stage dialogStage = new Stage();

    UBootAVR application;

    private static final Logger LOGGER = Logger.getLogger(ConsoleAVRMCU8.class.getName());

    private ConsoleAVRMCU8(UBootAVR application) {
        this.application = application;
        try {
            start();
        }
        catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Failed to start Console. " + ex.toString(), ex);
        }
    }
    
    /**
     * A lazy singleton with no locking; once it is built, the argument is ignored.
     */
    public static ConsoleAVRMCU8 getConsole(UBootAVR application) {
        if (consoleApplication == null) {
            consoleApplication = new ConsoleAVRMCU8(application);
            return consoleApplication;
        }
        else
            return consoleApplication;
    }
    
    public void start() throws Exception {
        
        Parent node = loadFxmlMainForm("ConsoleAVRMCU8FXML.fxml"); 
        
        // Modality has to be set before the stage is first shown, which init does later.
        dialogStage.initModality(Modality.WINDOW_MODAL);
        dialogStage.setScene(new Scene(node));
        dialogStage.setTitle("Console");
    }
    
    /**
     * Shows the console window.
     * @throws Exception Exception.
     */
    public void init() throws Exception {
        dialogStage.show();
    }
        
    /**
     * Loads the FXML file of the console form.
     * @return A FXML parent node type.
     * @throws IOException IO exception.
     */
    private Parent loadFxmlMainForm(String file) throws IOException {
        ConsoleAVRMCU8FXMLController form = new ConsoleAVRMCU8FXMLController(this);
        URL location = getClass().getResource(file);
        FXMLLoader loader = new FXMLLoader(location);
        loader.setController(form);
        return loader.load();
    }
}
