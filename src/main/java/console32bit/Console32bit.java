/*
 * Creates one modal console window for the UBoot32 application and shows it on request. getConsole
 * builds the single instance on first use; the constructor stores the application, then start
 * loads the FXML form whose controller reads that application's model, and init displays the
 * stage.
 */
package console32bit;

import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Modality;
import javafx.stage.Stage;

import unified.bootloader32bit.UBoot32;

public class Console32bit {
    private static Console32bit consoleApplication = null;
    /**
     * Stage construction needs the JavaFX application thread, so the first getConsole call must
     * run there.
     */
    Stage dialogStage = new Stage();

    UBoot32 application;

    private static final Logger LOGGER = Logger.getLogger(Console32bit.class.getName());

    private Console32bit(UBoot32 application) {
        // This must be set before start, because the controller created during loading reaches the
        // model through this field.
        this.application = application;
        try {
            start();
        }
        catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Failed to start Console. " + ex.toString(), ex);
        }
    }
    
    /**
     * Only the first call's argument is used; later calls return the existing instance whatever
     * application is passed.
     */
    public static Console32bit getConsole(UBoot32 application) {
        if (consoleApplication == null) {
            consoleApplication = new Console32bit(application);
            return consoleApplication;
        }
        else
            return consoleApplication;
    }
    
    public void start() throws Exception {
        
        Parent node = loadFxmlMainForm("ConsoleFXML32bit.fxml"); 
        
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
        ConsoleFXMLController32bit form = new ConsoleFXMLController32bit(this);
        URL location = getClass().getResource(file);
        FXMLLoader loader = new FXMLLoader(location);
        loader.setController(form);
        return loader.load();
    }
    
}
