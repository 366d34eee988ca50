/*
 * Controls the 32-bit console form: FXMLLoader injects the text area and calls initialize, which
 * adds a clear-log context menu and subscribes to console changes on the application's model. Each
 * "Console" event posts the model's console text onto the FX thread, where it is appended.
 */
package console32bit;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextArea;

import observers.ALoraObserver;

import unified.bootloader.model.IDeviceModel;
import unified.bootloader.model32bit.UBootModel32bit;

public class ConsoleFXMLController32bit implements Initializable {

    Console32bit application;
    @FXML private TextArea console;
    
    public ConsoleFXMLController32bit(Console32bit application) {
        this.application = application;
    }
    
    /**
     * Initializes the console form.
     * @param url
     * @param rb 
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        ContextMenu menu = new ContextMenu();
        MenuItem menuItem = new MenuItem("Clear Log");
        menu.getItems().add(menuItem);
        // Menu item action events bubble up to the context menu, so the handler checks the
        // target's label before clearing.
        menu.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                if (((MenuItem) event.getTarget()).getText().contains("Clear")) {
                    console.clear();
                }
            }
        });
        console.setContextMenu(menu);
        
        application.application.getModel().addConsolePropertyChangeListener(new ALoraObserver<UBootModel32bit>() {
            @Override
            public void handleEvent(UBootModel32bit value, String whatChanged) {
                // Only an exact "Console" tag prints; other change names are ignored.
                if (whatChanged.compareTo("Console") == 0) {
                    printf(value);
                }
            }
        });
    }
    
    public synchronized void printf(IDeviceModel dev) {
        Platform.runLater(new Runnable() {
            public void run() {
                // The text is read when the queued task runs, not when the event fired.
                console.appendText(dev.getConsoleText());
            }
        });
    }
    
}
