/*
 * Backs the JavaFX console form used by ConsoleImpl: FXMLLoader injects the text area and level
 * choice box and then calls initialize, which adds a clear-log context menu and a level selector.
 * The chosen level becomes the threshold that ConsoleImpl reads through getLogLevel, and
 * setConsoleViewText appends each formatted message and scrolls to the end.
 */
package console16bit;

import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextArea;

public class ConsoleFXMLController16bit implements Initializable, ConsoleController {
    
    @FXML
    private TextArea console;
    @FXML
    private ChoiceBox logLevelChoiceBox;
    
    /**
     * The threshold starts at CONFIG, so INFO messages from the default overloads pass it.
     */
    Level currentLogLevel = Level.CONFIG;
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // This list must keep the same order as the names added to the choice box below, because
        // the selection listener maps the chosen index straight into it; picking FINE (index 4)
        // sets Level.FINE.
        ArrayList<Level> levels = new ArrayList<>();
        levels.add(Level.SEVERE);
        levels.add(Level.WARNING);
        levels.add(Level.INFO);
        levels.add(Level.CONFIG);
        levels.add(Level.FINE);
        levels.add(Level.FINER);
        levels.add(Level.FINEST);
        
        console.setStyle("-fx-font-family:monospace;");        
        ContextMenu menu = new ContextMenu();
        MenuItem clearLogItem = new MenuItem("Clear Log");
        menu.getItems().add(clearLogItem);
        clearLogItem.setOnAction(e -> console.clear());
        
        console.setContextMenu(menu);
        
        ObservableList<Object> observableLevels = FXCollections.observableArrayList("SEVERE", "WARNING", "INFO", "CONFIG", "FINE", "FINER", "FINEST");
        logLevelChoiceBox.getItems().addAll(observableLevels);

        // Set the default level
        logLevelChoiceBox.getSelectionModel().select(currentLogLevel.getName());
        // The listener is attached after the default is selected, so that first selection does not
        // fire it and only later changes update the threshold.
        logLevelChoiceBox.getSelectionModel().selectedIndexProperty().addListener((ObservableValue<? extends Number> ov, Number oldValue, Number newValue) -> {
            setLogLevel(levels.get(newValue.intValue()));
        });
    }
    
    @Override
    public void setConsoleViewText(String text) {
        console.setText(console.getText() + text + '\n');
        console.appendText("");        
        // Scrolling to the largest possible offset keeps the newest text in view.
        console.setScrollTop(Double.MAX_VALUE);
    }
    
    @Override
    public Level getLogLevel () {
        return currentLogLevel;
    }
    
    @Override
    public void setLogLevel (Level level) {
        currentLogLevel = level;
    }
}
