/*
 * Drives the AVR console form. After FXMLLoader injects the text area, initialize attaches a
 * context menu whose "Clear Log" item empties it and registers an observer on the owning
 * application's model. When the model reports a "Console" change, printf schedules an append of
 * the model's console text on the JavaFX thread, so events may arrive from any thread.
 */
package consoleAVRMCU8;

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
import unified.bootloader.modelMccAVR.UBootAVRMCU8Model;

public class ConsoleAVRMCU8FXMLController implements Initializable {

    ConsoleAVRMCU8 application;
    @FXML private TextArea console;
    
    public ConsoleAVRMCU8FXMLController(ConsoleAVRMCU8 application) {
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
        menu.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // The handler sits on the menu rather than the item and relies on the item's
                // action bubbling up; the label test picks out the clear item.
                if (((MenuItem) event.getTarget()).getText().contains("Clear")) {
                    console.clear();
                }
            }
        });
        console.setContextMenu(menu);
        
        application.application.getModel().addConsolePropertyChangeListener(new ALoraObserver<UBootAVRMCU8Model>() {
            @Override
            public void handleEvent(UBootAVRMCU8Model value, String whatChanged) {
                if (whatChanged.compareTo("Console") == 0) {
                    printf(value);
                }
            }
        });
    }
    
    /**
     * synchronized only covers posting the task; appends happen in posting order on the FX thread.
     */
    public synchronized void printf(IDeviceModel dev) {
        Platform.runLater(new Runnable() {
            public void run() {
                console.appendText(dev.getConsoleText());
            }
        });
    }
}
